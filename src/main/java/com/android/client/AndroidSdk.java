/*
 * Starts the SDK in two steps. The application step records the application context, loads the
 * config and initialises the facade. The activity step records the activity and gives the facade
 * the config's "data" object together with the game's builder, so it depends on the config that
 * the application step loaded.
 */
package com.android.client;

import android.app.Activity;
import android.app.Application;

import com.android.common.SdkEnv;
import com.sdk.SdkConfig;
import com.support.module.qihoo.QihooFacade;

/**
 * The SDK's start: the game calls onCreate(Application) from its Application.onCreate, and
 * onCreate(Activity, Builder) from its main activity's onCreate.
 */
public class AndroidSdk {
    public static class Builder {
        public PaymentResultListener paymentResultListener;

        public Builder setPaymentResultListener(PaymentResultListener listener) {
            paymentResultListener = listener;
            return this;
        }
    }

    public static void onCreate(Application application) {
        SdkEnv.setContext(application);
        SdkConfig.config().makeValid(application);
        QihooFacade.Instance().sdkInitialized(application);
    }

    public static void onCreate(Activity activity, Builder builder) {
        SdkEnv.setActivity(activity);
        QihooFacade.Instance().onCreate(activity, SdkConfig.config().getConf("data"), builder);
    }
}
