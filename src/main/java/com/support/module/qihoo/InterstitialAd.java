/*
 * Connects a Torch render-interstitial loader to the app's AdListener. The constructor creates the
 * loader for the ad space and starts loading at once. Loader callbacks are forwarded to the
 * listener when one is set, and closing an ad starts a new load so another is ready. show displays
 * the ad only when the loader reports it is ready.
 */
package com.support.module.qihoo;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.android.client.AdListener;

public class InterstitialAd implements TorchAdViewLoaderListener {
    private TorchRenderInterstitialAdLoader adLoader;
    /**
     * May be null or replaced later; each callback checks it before use.
     */
    private AdListener listener = null;

    public InterstitialAd(final Activity activity, final String adSpaceId, final AdListener adListener) {
        this.listener = adListener;
        adLoader = TorchAd.getRenderInterstitialAdLoader(activity, new TorchAdSpace(adSpaceId), this);
        adLoader.loadAds();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoadSuccess(final String adSpaceId) {
        if (listener != null) {
            listener.onAdLoadSuccess();
        }
    }

    @Override
    public void onAdLoadFailed(final int code, final String msg) {
        if (listener != null) {
            listener.onAdLoadFails();
        }
    }

    @Override
    public void onAdShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
        // Reloads after each close, so a later show can find an ad ready.
        adLoader.loadAds();
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void show() {
        // Does nothing when no ad is loaded.
        if (adLoader.isReady()) {
            adLoader.show();
        }
    }

}
