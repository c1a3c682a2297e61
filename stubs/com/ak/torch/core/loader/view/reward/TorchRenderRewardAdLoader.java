// Stand-in for the TorchAd ad SDK, which no registry serves (see README): no ad network, just
// ads that load and play at once on this machine, with the SDK's callbacks.
package com.ak.torch.core.loader.view.reward;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.shell.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderRewardAdLoader extends TorchAdLoader {
    private final TorchAdRewordLoaderListener listener;

    public TorchRenderRewardAdLoader(TorchAdSpace space, TorchAdRewordLoaderListener listener) {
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

    /** The video is played through, so it closes complete. */
    @Override
    protected void played() {
        listener.onAdShow();
        listener.onAdClose(true);
    }
}
