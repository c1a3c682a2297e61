// Stand-in for the TorchAd ad SDK, which no registry serves (see README): no ad network, just
// ads that load and play at once on this machine, with the SDK's callbacks.
package com.ak.torch.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ak.torch.shell.base.TorchAdSpace;

/**
 * What the three loaders share: an ad loads when TorchAd.initSdk had an app key and the space has
 * an id, answering on the main looper; show() plays a loaded ad once.
 */
public abstract class TorchAdLoader {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final TorchAdSpace space;
    private boolean ready;

    protected TorchAdLoader(TorchAdSpace space) {
        this.space = space;
    }

    public void loadAds() {
        final String id = space.adSpaceId;
        final int code = TorchAd.appKey == null || TorchAd.appKey.isEmpty() ? 1 : id == null || id.isEmpty() ? 2 : 0;
        final String why = code == 1 ? "TorchAd.initSdk was given no app key" : "the ad space has no id";
        Log.i(TorchAd.TAG, "loadAds " + id + (code == 0 ? ": loaded" : ": " + why));
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = code == 0;
                if (ready) {
                    loaded(id);
                } else {
                    failed(code, why);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (ready) {
            ready = false;
            Log.i(TorchAd.TAG, "show " + space.adSpaceId);
            played();
        }
    }

    protected static Context context() {
        return TorchAd.context;
    }

    protected abstract void loaded(String adSpaceId);

    protected abstract void failed(int code, String msg);

    protected abstract void played();
}
