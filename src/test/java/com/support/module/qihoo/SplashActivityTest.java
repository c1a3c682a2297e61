/*
 * Robolectric tests of SplashActivity's routes to MainActivity, run against the stub TorchAd SDK,
 * where a load answers on the main looper only once that looper is idled. Cases covered: no splash
 * id in the config, a splash ad that closes after SHOW_TIME, a failed load, timeout message 1, and
 * returning after being stopped. Each test builds its own activity, and assertWentToMain checks
 * both the started intent and that the splash is finishing.
 */
package com.support.module.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.ak.torch.core.loader.view.splash.TorchRenderSplashAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ivy.example.MainActivity;
import com.sdk.SdkConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Runs the tasks queued on the main looper, which is where TorchAdLoader.loadAds posts its
     * load result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertWentToMain(SplashActivity splash) {
        // Robolectric removes the intent it returns, and the next line throws NullPointerException
        // if nothing was started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutSplashIdGoesToMainAtOnce() throws Exception {
        JSONObject data = SdkConfig.config().getConf("data");
        // The id is put back in finally, so the removal does not outlast this test even when the
        // assertion fails.
        Object id = data.remove("splashad");
        try {
            assertWentToMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
        } finally {
            data.put("splashad", id);
        }
    }

    @Test
    public void showsTheAdAndGoesToMainWhenItCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Once idle has run the posted load success, the splash container has two children.
        assertEquals(2, splash.<android.view.ViewGroup>findViewById(com.ivy.sdk.qihoo.R.id.splash_container).getChildCount());
        // The ad is showing but has not closed yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the clock by SHOW_TIME (3000 ms) fires the stub's delayed onAdClose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TorchRenderSplashAdLoader.SHOW_TIME));
        assertWentToMain(splash);
    }

    @Test
    public void goesToMainWhenTheAdFailsToLoad() {
        // An empty app key makes the stub's loadAds fail with code 1.
        TorchAd.initSdk(RuntimeEnvironment.getApplication(), "", true, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertWentToMain(splash);
        // After a further 14 s nothing else is started, so this failed load leads to only one
        // start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void timeoutGoesToMainOnlyWhileNoAdHasLoaded() {
        SplashActivity loaded = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Message 1 arrives after the ad has loaded and starts nothing.
        loaded.handleMsg(Message.obtain(null, 1));
        assertNull(shadowOf(loaded).getNextStartedActivity());

        // Only create() runs and the looper is never idled, so the ad has not loaded when message
        // 1 arrives.
        SplashActivity waiting = Robolectric.buildActivity(SplashActivity.class).create().get();
        waiting.handleMsg(Message.obtain(null, 1));
        assertWentToMain(waiting);
    }

    @Test
    public void comingBackAfterLeavingGoesToMain() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        controller.pause().stop();
        // While stopped, the splash is not finishing; the return through restart is what leads to
        // MainActivity.
        assertFalse(controller.get().isFinishing());
        controller.restart().start().resume();
        assertWentToMain(controller.get());
    }
}
