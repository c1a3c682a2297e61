/*
 * Starts the SDK on the game's main activity with a payment listener that only logs each outcome,
 * then passes each lifecycle callback, new intent and activity result on to the QihooFacade
 * singleton. AndroidSdk.onCreate(Activity, Builder) runs first, because it stores this activity in
 * SdkEnv and gives the facade the builder, and with it the listener; the later forwards reach that
 * same facade instance.
 */
package com.ivy.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.client.AndroidSdk;
import com.android.client.PaymentResultListener;
import com.android.common.SdkLog;
import com.support.module.qihoo.QihooFacade;

/**
 * The example game's main activity: starts the SDK on it and forwards its lifecycle.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each listener line begins with "game: payment". QihooFacadeTest searches the SdkLog tag
        // for that text, so changing these messages breaks its payment checks.
        AndroidSdk.onCreate(this, new AndroidSdk.Builder().setPaymentResultListener(new PaymentResultListener() {
            @Override
            public void onPaymentSuccess(int feeId) {
                SdkLog.log("game: payment success " + feeId);
            }

            @Override
            public void onPaymentFail(int feeId) {
                SdkLog.log("game: payment failed " + feeId);
            }

            @Override
            public void onPaymentCanceled(int feeId) {
                SdkLog.log("game: payment canceled " + feeId);
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each forward comes after the super call. QihooFacadeTest expects every forwarded call to
        // show up in the Matrix log together with this activity.
        QihooFacade.Instance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QihooFacade.Instance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QihooFacade.Instance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QihooFacade.Instance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QihooFacade.Instance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QihooFacade.Instance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QihooFacade.Instance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QihooFacade.Instance().onActivityResult(requestCode, resultCode, data);
    }
}
