// Stand-in for the TorchAd ad SDK, which no registry serves (see README): no ad network, just
// ads that load and play at once on this machine, with the SDK's callbacks.
package com.ak.torch.core.loader.view.interstitial;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderInterstitialAdLoader extends TorchAdLoader {
    private final TorchAdViewLoaderListener listener;

    public TorchRenderInterstitialAdLoader(TorchAdSpace space, TorchAdViewLoaderListener listener) {
        super(space);
        this.listener = listener;
    }

    @Override
    protected void loaded(String adSpaceId) {
        listener.onAdLoadSuccess(adSpaceId);
    }

    @Override
    protected void failed(int code, String msg) {
        listener.onAdLoadFailed(code, msg);
    }

    @Override
    protected void played() {
        listener.onAdShow();
        listener.onAdClose();
    }
}
