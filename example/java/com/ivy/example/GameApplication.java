package com.ivy.example;

import android.app.Application;

import com.android.client.AndroidSdk;

/**
 * The example game's Application: starts the SDK.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidSdk.onCreate(this);
    }
}
