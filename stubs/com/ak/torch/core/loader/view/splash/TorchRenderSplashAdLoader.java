// Stand-in for the TorchAd ad SDK, which no registry serves (see README): no ad network, just
// ads that load and play at once on this machine, with the SDK's callbacks.
package com.ak.torch.core.loader.view.splash;

import android.graphics.Color;
import android.view.View;

import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.shell.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * A loaded splash ad is a plain coloured View that shows at once and closes after SHOW_TIME.
 */
public class TorchRenderSplashAdLoader extends TorchAdLoader {
    public static final long SHOW_TIME = 3000;
    private final TorchAdSplashLoaderListener listener;
    private View countdownView;

    public TorchRenderSplashAdLoader(TorchAdSpace space, TorchAdSplashLoaderListener listener) {
        super(space);
        this.listener = listener;
    }

    public void setSelfRenderCountdownView(View view) {
        countdownView = view;
    }

    @Override
    protected void loaded(String adSpaceId) {
        View ad = new View(context());
        ad.setBackgroundColor(Color.rgb(255, 143, 0));
        listener.onAdLoadSuccess(ad, adSpaceId);
        show();
    }

    @Override
    protected void failed(int code, String msg) {
        listener.onAdLoadFailed(code, msg);
    }

    @Override
    protected void played() {
        listener.onAdShow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose();
            }
        }, SHOW_TIME);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        countdownView = null;
    }
}
