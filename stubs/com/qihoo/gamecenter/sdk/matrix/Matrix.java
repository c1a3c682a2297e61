// Stand-in for the Matrix game-center SDK (account, pay screen, stats), which no registry serves (see
// README): each call logs itself; screens are started as ContainerActivity, and the callbacks it is handed
// are kept where a run can play the user's answer. It never reports a payment as paid.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Arrays;
import java.util.HashMap;

public class Matrix {
    public static final String TAG = "Matrix";
    /** The callback of the last screen that invokeActivity opened: the user's answer goes to it. */
    public static IDispatcherCallback dispatcherCallback;
    /** The callback that setActivity was given: the SDK's events (258, switch account) go to it. */
    public static CPCallBackMgr.MatrixCallBack matrixCallBack;

    private static void log(String call, Object... args) {
        Log.i(TAG, call + " " + Arrays.toString(args));
    }

    public static void initInApplication(Application application) {
        log("initInApplication", application);
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean landscape) {
        matrixCallBack = callBack;
        log("setActivity", activity, landscape);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        dispatcherCallback = callback;
        log("invokeActivity", intent.getExtras());
        context.startActivity(intent);
    }

    public static void statEventInfo(Context context, HashMap<String, String> params) {
        log("statEventInfo", params);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", activity, intent);
    }

    public static void onStart(Activity activity) {
        log("onStart", activity);
    }

    public static void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onStop(Activity activity) {
        log("onStop", activity);
    }

    public static void destroy(Activity activity) {
        log("destroy", activity);
    }
}
