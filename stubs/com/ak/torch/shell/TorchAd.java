// Stand-in for the TorchAd ad SDK, which no registry serves (see README): no ad network, just
// ads that load and play at once on this machine, with the SDK's callbacks.
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.core.loader.view.splash.TorchRenderSplashAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * Keeps the application context and app key that the loaders read, and builds each loader from its
 * space and listener alone; debug, useTestServer, activity and muted go unused.
 */
public class TorchAd {
    static final String TAG = "TorchAd";
    static Context context;
    static String appKey;

    public static void initSdk(Context context, String appKey, boolean debug, boolean useTestServer) {
        TorchAd.context = context.getApplicationContext();
        TorchAd.appKey = appKey;
        Log.i(TAG, "initSdk appKey=" + appKey);
    }

    public static TorchRenderInterstitialAdLoader getRenderInterstitialAdLoader(Activity activity, TorchAdSpace space,
            TorchAdViewLoaderListener listener) {
        return new TorchRenderInterstitialAdLoader(space, listener);
    }

    public static TorchRenderRewardAdLoader getRenderRewardAdLoader(Activity activity, TorchAdSpace space,
            TorchAdRewordLoaderListener listener, boolean muted) {
        return new TorchRenderRewardAdLoader(space, listener);
    }

    public static TorchRenderSplashAdLoader getRenderSplashAdLoader(TorchAdSpace space, TorchAdSplashLoaderListener listener) {
        return new TorchRenderSplashAdLoader(space, listener);
    }
}
