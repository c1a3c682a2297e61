/*
 * Declares the calls through which the SDK drives one channel: setup with the context, then setup
 * with the activity, config data and builder, then login, event tracking, banner and full-screen
 * ads by place id, and the activity's lifecycle and results. AndroidSdk and the example's main
 * activity make these same calls on QihooFacade.Instance().
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

/**
 * The game SDK's shared interface to a channel's account, payment, stats and ad SDKs.
 */
public interface SdkFacade {
    void sdkInitialized(Context context);

    /**
     * data is the config's "data" object, as AndroidSdk passes it in.
     */
    void onCreate(Activity activity, JSONObject data, AndroidSdk.Builder builder);

    void login(UserCenterListener loginHandler);

    void track(String label);

    void track(String category, String action);

    void track(String label, String category, String action, int value);

    void track(String category, Map<String, Object> data);

    void showBanner(String placeId, int bannerPosition);

    void loadFullAd(String placeId, AdListener listener);

    void showFullAd(String placeId, AdListener listener);

    void showRewardAd(String placeId, AdListener listener);

    void pauseGame();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onQuit();

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);
}
