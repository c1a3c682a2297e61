// Stand-in for the Matrix game-center SDK (account, pay screen, stats), which no registry serves (see
// README): each call logs itself; screens are started as ContainerActivity, and the callbacks it is handed
// are kept where a run can play the user's answer. It never reports a payment as paid.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
