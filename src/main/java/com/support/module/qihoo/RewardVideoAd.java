/*
 * Wraps one TorchAd reward-video placement: the constructor starts loading, show plays the ad if
 * the loader is ready, and the loader's callbacks are relayed to whichever AdListener was set
 * last. After each close the wrapper loads the next ad, so the same instance can be shown again.
 */
package com.support.module.qihoo;

import android.app.Activity;
import android.widget.Toast;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.android.client.AdListener;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;

public class RewardVideoAd implements TorchAdRewordLoaderListener {
    private TorchRenderRewardAdLoader adLoader;
    
    /**
     * Null until setListener is called; every relay checks it, so callbacks that arrive without a
     * listener are dropped.
     */
    private AdListener listener = null;
    public RewardVideoAd(Activity activity, String placeId, AdListener listener) {
        this.listener = listener;
        adLoader = TorchAd.getRenderRewardAdLoader(activity, new TorchAdSpace(placeId), this, true);
        adLoader.loadAds();
    }
    
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
    
    public void show() {
        // When no ad is ready, the caller is told the load failed and a short toast is shown
        // instead.
        if (adLoader.isReady()) {
            adLoader.show();
        } else {
            if (listener != null) {
                listener.onAdLoadFails();
            }
            Toast.makeText(SdkEnv.getActivity(),
                    "视频广告暂时不可用",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
    
    @Override
    public void onAdClose(boolean isComplete) {
        // The reward is sent only for a completed view, and before onAdClosed, so the caller
        // learns of the reward first.
        if (isComplete) {
            if (listener != null) {
                listener.onAdReward(false);
            }
        }
        if (listener != null) {
            listener.onAdClosed();
        }
        // Reloading here prepares the next ad so that a later show can succeed.
        adLoader.loadAds();
    }
    
    @Override
    public void onAdLoadSuccess(String placeId) {
        if (listener != null) {
            listener.onAdLoadSuccess();
        }
    }
    
    @Override
    public void onAdLoadFailed(int errorCode, String msg) {
        // A failure logs, shows the code and message in a toast, and then notifies the listener.
        SdkLog.log("reward ad not be able to shown, code: " + errorCode + ", message: "
                + msg);
        Toast.makeText(SdkEnv.getActivity(),
                "视频加载失败, code: " + errorCode +", message: " + msg,
                Toast.LENGTH_SHORT)
                .show();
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
    public void onAdVideoPlay() {
    }
    
    @Override
    public void onAdVideoStop() {
    }
}
