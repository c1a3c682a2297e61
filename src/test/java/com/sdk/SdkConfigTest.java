/*
 * Tests how SdkConfig loads, caches and refreshes its config. Each test builds a new SdkConfig and
 * calls makeValid on the test application. The config is read from the cache file if one exists,
 * or otherwise from the bundled asset of the same name, and the loaded text is then written to the
 * cache. Tests edit the cached copy to steer a start, pass replies to sync directly, or serve a
 * reply from a local HTTP server.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the MD5 hex of "config_", the package name and "1" joined together, so for a package
     * p the hashed text is "config_p1". The asset and the cache file share this name.
     */
    private final String fileName = SdkEnv.md5("config_" + app.getPackageName() + 1);
    private final SdkCache cache = SdkCache.cache();

    private JSONObject bundled() throws Exception {
        return new JSONObject(cache.readText(fileName, true, false));
    }

    private SdkConfig start() {
        SdkConfig config = new SdkConfig();
        config.makeValid(app);
        return config;
    }

    @Test
    public void loadsTheBundledConfigAndCachesIt() throws Exception {
        // No cache file exists before the start, so every value checked below must come from the
        // bundled asset.
        assertFalse(cache.has(fileName, false));
        SdkConfig config = start();

        assertEquals(4, config.v_api);
        assertEquals(1, config.appId);
        assertEquals("0", config.uid);
        // An empty domain produces a one-element list holding the empty string, not an empty list.
        assertEquals(List.of(""), config.domains);
        assertEquals("splash-1", config.splashAd);
        assertEquals("full-1", config.fulls.get("default").ads.get(0).placeId);
        assertEquals("video-1", config.videos.get("default").ads.get(0).placeId);
        assertTrue(config.banners.isEmpty());
        assertEquals("coins_100", config.payment.fees.get("1").productId);
        assertEquals(bundled().toString(), new JSONObject(cache.readText(fileName, false, false)).toString());
    }

    @Test
    public void loadsTheCachedConfigFirst() throws Exception {
        JSONObject c = bundled().put("appid", 7).put("domain", "a.com, b.com");
        cache.cache(fileName, c.toString().getBytes(), false);

        SdkConfig config = start();
        assertEquals(7, config.appId);
        // The comma-separated domains come back trimmed and in reverse order: "a.com, b.com" gives
        // b.com, then a.com.
        assertEquals(List.of("b.com", "a.com"), config.domains);
    }

    @Test
    public void refreshesFromDataDomainAndCachesTheReply() throws Exception {
        JSONObject reply = bundled().put("appid", 11);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            byte[] body = reply.toString().getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            JSONObject c = bundled();
            // The refresh URL is read from data.domain. Port 0 above let the system choose a free
            // port, which is read back here.
            c.getJSONObject("data").put("domain", "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
            cache.cache(fileName, c.toString().getBytes(), false);
            start();
            // The refresh finishes after start returns, so the test polls the cache file every 50
            // ms, up to 100 times (about five seconds), until the reply with appid 11 is there.
            for (int i = 0; i < 100 && !cache.readText(fileName, false, false).contains("\"appid\":11"); i++) {
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
        }
        // This checks the shared SdkConfig.config(), not the instance that start built.
        assertEquals(11, SdkConfig.config().appId);
        assertEquals(reply.toString(), cache.readText(fileName, false, false));
    }

    @Test
    public void syncDropsRepliesWithErrOrAnotherApiVersion() throws Exception {
        SdkConfig config = start();
        String cached = cache.readText(fileName, false, false);
        JSONObject err = bundled().put("err", "denied").put("appid", 8);
        JSONObject newer = bundled().put("v_api", 5).put("appid", 9);

        // A reply that has an err key, or a v_api other than the loaded 4, must change neither the
        // fields nor the cache file.
        config.sync(app, new ByteArrayInputStream(err.toString().getBytes()));
        config.sync(app, new ByteArrayInputStream(newer.toString().getBytes()));
        assertEquals(1, config.appId);
        assertEquals(cached, cache.readText(fileName, false, false));

        // A reply that passes is applied and cached, so the next start reads appid 10 back.
        config.sync(app, new ByteArrayInputStream(bundled().put("appid", 10).toString().getBytes()));
        assertEquals(10, config.appId);
        assertEquals(10, start().appId);
    }

    @Test
    public void valuesAndExtraDataThatTheNextStartReadsBack() throws Exception {
        SdkConfig config = start();
        assertNull(config.getString("missing"));
        // getString gives null for a missing key but the empty string for a key that is present
        // with an empty value.
        assertEquals("", config.getString("domain"));
        assertEquals("example-appkey", config.getConf("data").getString("torchad_appkey"));
        // With a default, getConf gives the stored value as text ("0" for uid), and the default
        // only when the key is missing.
        assertEquals("0", config.getConf("uid", "x"));
        assertEquals("x", config.getConf("missing", "x"));
        assertEquals("{}", config.getDataExtra());

        config.setExtraData(new JSONObject().put("level", 3));
        assertEquals("{\"level\":3}", config.getDataExtra());
        assertEquals("{\"level\":3}", start().getDataExtra());
    }

    @Test
    public void leavesOutDisabledOrEmptyAdPositionsAndDefaultsFees() throws Exception {
        JSONObject c = bundled();
        JSONObject full = c.getJSONObject("data").getJSONObject("ads").getJSONObject("full");
        // An ad position with enable set to false, or with an empty ids list, is left out, so only
        // "default" remains.
        full.put("off", new JSONObject("{\"enable\": false, \"ids\": [{\"placeId\": \"f\"}]}"));
        full.put("empty", new JSONObject("{\"ids\": []}"));
        c.getJSONObject("data").getJSONObject("payment").put("2", new JSONObject());
        cache.cache(fileName, c.toString().getBytes(), false);

        SdkConfig config = start();
        assertEquals(List.of("default"), List.copyOf(config.fulls.keySet()));
        SdkConfig.PaymentEntity.FeeEntity fee = config.payment.fees.get("2");
        assertEquals("USD", fee.currency);
        assertEquals(1, fee.amount);
        // An empty fee object gets defaults: currency USD, amount 1 and feeValue 0.
        assertEquals(0, fee.feeValue);
    }
}
