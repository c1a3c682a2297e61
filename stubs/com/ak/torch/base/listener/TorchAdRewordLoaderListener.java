// Stand-in for the TorchAd ad SDK, which no registry serves (see README): no ad network, just
// ads that load and play at once on this machine, with the SDK's callbacks.
package com.ak.torch.base.listener;

public interface TorchAdRewordLoaderListener {
    void onAdLoadSuccess(String adSpaceId);

    void onAdLoadFailed(int code, String msg);

    void onAdShow();

    void onAdClose(boolean isComplete);

    void onAdClick();

    void onAdVideoPlay();

    void onAdVideoStop();
}
