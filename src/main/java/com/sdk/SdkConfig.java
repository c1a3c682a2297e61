/*
 * Keeps the backend configuration as one shared instance built from JSON. makeValid runs once: it
 * names a cache file from the package name and version code, reads the cached JSON or falls back
 * to the bundled copy, then calls load. load fills the ad maps, the domain list, the splash id,
 * the payment fees and the extra data. If the config's data object has a domain, makeValid
 * requests it in the background, and sync reloads the fields and rewrites the cache when the
 * response's v_api matches. Call makeValid first, because conf and fileName stay null until it
 * runs.
 */
package com.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.async.AsyncExecutor;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.android.network.Request;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开发者后台配置
 */
public class SdkConfig {
	public final static int IMAGE_TYPE_COVER = 1;
	public final static int IMAGE_TYPE_BANNER = 2;
	public final static int IMAGE_TYPE_ICON = 3;
	
	/**
	 * Created eagerly, so every caller, including the background request's callback, reads and
	 * writes the same fields.
	 */
	private static final SdkConfig CONFIG = new SdkConfig();
	public static SdkConfig config() {
		return CONFIG;
	}

	/**
	 * Null until makeValid sets it, and makeValid uses that null as its run-once guard.
	 */
	private String fileName;
	private JSONObject conf;
	/**
	 * sync accepts a server config only when its v_api equals the one already loaded, which
	 * defaults to 4.
	 */
	public int v_api, v_pub;
	
	public int appId;
	public String uid;


	/**
	 * Maps an ad position name to its entity, one map per ad type; a later load from the
	 * background request can clear and refill them.
	 */
	public ConcurrentHashMap<String, AdEntity> banners = new ConcurrentHashMap<>();
	public ConcurrentHashMap<String, AdEntity> videos = new ConcurrentHashMap<>();
	public ConcurrentHashMap<String, AdEntity> fulls = new ConcurrentHashMap<>();
	public ConcurrentHashMap<String, AdEntity> natives = new ConcurrentHashMap<>();

	public String splashAd;
	/**
	 * Holds the comma-separated top-level domain string in reverse order, trimmed.
	 */
	public ArrayList<String> domains = new ArrayList<>();
	//扩展字段
	private String data;

	public PaymentEntity payment;

	/**
	 * 更换了dataExtra的内容 请调用此方法刷新缓存
	 */
	public void setExtraData(JSONObject j) {
		// Saves the object under data.data in conf and rewrites the whole conf to the cache file,
		// so the next makeValid reads it back; any exception is only printed, and the data field
		// may already have changed by then.
		try {
			data = j.toString();
			conf.optJSONObject("data").put("data", j);

		    SdkCache.cache().cache(fileName, conf.toString().getBytes(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getDataExtra() {
		// Returns "{}" when no extra data was loaded.
		return data == null ? "{}" : data;
	}

	private void loadBase(JSONObject c) {
		// A missing v_api gives 4, v_pub gives 1, appid gives 0 and uid gives "0".
		v_api = c.optInt("v_api", 4);
		v_pub = c.optInt("v_pub", 1);

		appId = c.optInt("appid", 0);
		uid = c.optString("uid", "0");
	}
	
	/**
	 * Runs on the executor thread; it reloads fields through load and caches the raw text, but it
	 * leaves conf unchanged, so getConf and getString see the old JSON until the next makeValid.
	 */
	public void sync(Context context, InputStream in) {
		String j = SdkCache.readText(in);
		try {
			SdkLog.log("SdkConfig#sync " + j);
			if (j != null) {
				JSONObject c = new JSONObject(j);
				if (c.has("err")) {
					return;
				}
				// optInt gives 0 when v_api is missing, so such a response is loaded only if v_api
				// is 0.
				int vc = c.optInt("v_api");
				if (vc == v_api) {
					load(context, c);
					SdkCache cache = SdkCache.cache();
					cache.cache(fileName, j.getBytes(), false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getString(String key) {
		JSONObject j = conf.optJSONObject("data");
		// Returns null when the key is absent; conf must already be loaded.
		return j.has(key) ? j.optString(key) : null;
	}
	
	/**
	 * 根据包名创建配置文件名，读取已经缓存的配置文件，
	 * 1、如果读取失败，则加载Asset目录下的配置
	 * 2、在加载Asset配置成功时，缓存到本地
	 */
	public void makeValid(Context context) {
		if (fileName == null) {
			String pkg = context.getPackageName();
			// Stays 1 if the package lookup throws.
			int versionCode = 1;

			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(pkg, 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			//根据软件版本变化刷新配置文件
			pkg = "config_" + pkg + versionCode;
			// For example, package a.b at version 7 hashes "config_a.b7", so a new app version
			// reads a new cache file.
			fileName = SdkEnv.md5(pkg);
			SdkLog.log("config file: " + fileName);

			SdkCache cache = SdkCache.cache();
			// A null or malformed text makes the parse below throw, which switches to the bundled
			// copy.
			String text = cache.has(fileName, false) ? cache.readText(fileName, false, false) : null;		
			try {
				conf = new JSONObject(text);
				SdkLog.log("Config#read from cache success");
			} catch (Exception e) {
				e.printStackTrace();
				try {
					String json = cacheAsset();
					conf = new JSONObject(json);
					SdkLog.log("Config#read from asset success");
				} catch (Exception e1) {
					e1.printStackTrace();
					// With conf null, load does nothing and both getConf overloads return their
					// null or default.
					conf = null;
				}
			}
			
			load(context, conf);
			
			try {
				if (conf != null) {
					// This domain is read from the data object; loadDomain reads a separate
					// top-level domain. A missing data object throws and is caught below.
					String domain = conf.optJSONObject("data").optString("domain");
					if (domain != null && !"".equals(domain)) {
							
						
						// Uses a one-thread executor with a 10 second timeout; the response is
						// passed to sync on that thread.
						new AsyncExecutor(1).execute(new Request(domain) {
							
							@Override
							public void onSuccess(HttpURLConnection connection) throws Exception {
								SdkLog.log("Server#success:" + url);
								InputStream is = connection.getInputStream();
								SdkConfig.config().sync(context, is);
							}
							
							@Override
							public void onFailure(int code, String error) {
								super.onFailure(code, error);
							}
							
						}.setTimeOut(10 * 1000));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject getConf(String key) {
		return conf == null ? null : conf.optJSONObject(key);
	}
	
	public String getConf(String key, String df) {
		return conf == null ? df : conf.optString(key, df);
	}
	
	private String cacheAsset() {
		SdkCache cache = SdkCache.cache();
		// Reads the bundled text and caches it under the same file name, so later starts read it
		// from the cache; a null text throws into makeValid's handler.
		String text = cache.readSecureText(fileName, true, false);
		cache.cache(fileName, text.getBytes(), false);
		return text;
	}

	private void load(Context context, JSONObject c) {
		if (c != null) {
			loadBase(c);
			loadDomain(c);
			JSONObject data = c.optJSONObject("data");
			if (data != null) {
				// The extra data and the splash id change only when present, otherwise they keep
				// earlier values.
				if (data.has("data")) {
					this.data = data.optJSONObject("data").toString();
				}
				if (data.has("splashad")) {
					splashAd = data.optString("splashad");
				}

				loadAds(data);

				// Always replaced; a missing payment object leaves the fees empty.
				payment = new PaymentEntity(data.optJSONObject("payment"));
			}
		}
	}

	/**
	 * 加载 banner full video native 四种类型广告数据
	 */
	private void loadAds(JSONObject c) {
		JSONObject ads = c.optJSONObject("ads");
		if (ads != null) {
			// A type whose object is missing keeps its previous map, because the overload below
			// returns before clearing.
			loadAds("banner", ads.optJSONObject("banner"), banners);
			loadAds("full", ads.optJSONObject("full"), fulls);
			loadAds("video", ads.optJSONObject("video"), videos);
			loadAds("native", ads.optJSONObject("native"), natives);
		}
	}

	private void loadAds(String key, JSONObject ads, ConcurrentHashMap<String, AdEntity> map) {
		if (ads == null) {
			return;
		}
		
		// Clears the map before refilling it, so positions removed from the config disappear.
		map.clear();

		if (ads != null) {
			//应用内广告位置
			for (Iterator<String> it = ads.keys(); it.hasNext();) {
				String pos = it.next();

				JSONObject p = ads.optJSONObject(pos);
				if (p != null) {
					AdEntity ad = new AdEntity(pos, key);
					ad.load(p);
					// Entities that are disabled, or that end with no placements, are left out.
					if (ad.enable) {
						map.put(pos, ad);
					}
				}
			}
		}
	}
	
	private void loadDomain(JSONObject c) {
		String domain = c.optString("domain");

		// A missing domain gives "", which splits into one empty entry; "a, b" gives the list b,
		// a.
		this.domains.clear();
		if (domain != null) {
			String[] spl = domain.split(",");
			for (int i = spl.length - 1; i >= 0; i--) {
				String dom = spl[i].trim();
				this.domains.add(dom);
			}
		}
	}

	public static class PaymentEntity {
		/**
		 * Maps a fee name to its entity, and holds only the values that are JSON objects.
		 */
		public HashMap<String, FeeEntity> fees = new HashMap<>(6);

		public PaymentEntity(JSONObject p) {
			if (p != null) {
				try {
					for (Iterator<String> it = p.keys(); it.hasNext(); ) {
						String key = it.next();
						JSONObject fee = p.optJSONObject(key);
						if (fee != null) {
							FeeEntity f = new FeeEntity(fee);
							fees.put(key, f);

							SdkLog.log("Payment#fee " + key + " feename " + f.productId);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public static class FeeEntity {
			public String productId;
			public String currency;
			public int amount;
			public int feeValue;
			public String title;

			public FeeEntity(JSONObject p) {
				if (p != null) {
					productId = p.optString("productId");
					title = p.optString("title");
					// A missing currency gives "USD", amount gives 1, and feeValue gives 0.
					currency = p.optString("currency", "USD");
					amount = p.optInt("amount", 1);
					feeValue = p.optInt("feeValue");
				}
			}
		}
	}

	public static class AdEntity {
		public static final int AD_TYPE_FULL = 1;
		public static final int AD_TYPE_VIDEO = 2;
		public static final int AD_TYPE_BANNER = 3;
		public static final int AD_TYPE_NATIVE = 5;
		public static final int AD_TYPE_GIF_ICON = 6;

		public String adPos;
		public int adType;
		public boolean loadByAllInOne;
		public boolean enable;
		public boolean cache;
		public ArrayList<PlacementEntity> ads = new ArrayList<>();

		public AdEntity(String adPos, String type) {
			this.adPos = adPos;
			// An unknown type leaves adType at 0.
			switch (type) {
				case "video":
					adType = AD_TYPE_VIDEO;
					break;
				case "full":
					adType = AD_TYPE_FULL;
					break;
				case "banner":
					adType = AD_TYPE_BANNER;
					break;
				case "native":
					adType = AD_TYPE_NATIVE;
					break;
			}
		}

		public void load(JSONObject c) {
			// enable defaults to true; a disabled entity skips reading its placements.
			enable = c.optBoolean("enable", true);
			if (enable) {
				loadByAllInOne = c.optBoolean("load-all");
				cache = c.optBoolean("cache");
				JSONArray ids = c.optJSONArray("ids");
				if (ids != null) {
					// Items in ids that are not objects are skipped.
					for (int i = 0, size = ids.length(); i < size; i++) {
						JSONObject obj = ids.optJSONObject(i);
						if (obj != null) {
							PlacementEntity entity = createPlacementEntity();
							entity.load(obj);
							ads.add(entity);
						}
					}
				}

				afterLoaded();
			}
		}

		/**
		 * Overridable factory so subclasses can supply their own placement type.
		 */
		protected PlacementEntity createPlacementEntity() {
			return new PlacementEntity(adPos, adType);
		}

		private void afterLoaded() {
			// Having no placements disables the entity; otherwise they are sorted by ascending
			// priority, so a lower number comes first.
			if (ads.size() == 0) {
				enable = false;
			} else {
				Collections.sort(ads, new Comparator<PlacementEntity>() {

					@Override
					public int compare(PlacementEntity a, PlacementEntity b) {
						return a.priority - b.priority;
					}
				});
			}
		}

		public static class PlacementEntity {
			public String adPos;

			public int adType;
			public int priority;
			public String placeId; // 广告源代码位id
			public String placeType; // 广告类型

			public PlacementEntity(String adPos, int adType) {
				this.adPos = adPos;
				this.adType = adType;
			}

			public void load(JSONObject c) {
				placeId = c.optString("placeId");
				priority = c.optInt("priority");

				// placeType stays null unless the type key is present.
				if (c.has("type")) {
					placeType = c.optString("type");
				}

			}
		}
	}
}
