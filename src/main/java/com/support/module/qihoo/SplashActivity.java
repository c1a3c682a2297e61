/*
 * Shows a TorchAd splash ad over a full-screen placeholder and then starts the app's main
 * activity, whose class name comes from manifest meta-data. The main activity starts when no
 * splash id is configured, when the ad fails to load or closes, when the 14-second timeout fires
 * before a load, or when this activity resumes after being stopped. goToMainActivity clears
 * pending handler messages, destroys the loader and finishes this activity, so the timeout cannot
 * fire after it.
 */
package com.support.module.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.core.loader.view.splash.TorchRenderSplashAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.android.common.SdkCache;
import com.android.common.WeakHandler;
import com.ivy.sdk.qihoo.R;
import com.sdk.SdkConfig;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity implements TorchAdSplashLoaderListener, WeakHandler.IHandler {
    
    private static final String TAG = "SplashActivity";
    private String mainClass;
    public static final String APP_STARTUP_PROPERTY = "com.ivy.startup";
    private static final int MSG_GO_MAIN = 1;
    // 设置开屏的超时时间，防止因为无法获取开屏而导致的App一直等待问题
    private static final int AD_TIME_OUT = 1000 * 14;
    // 记录开屏广告是否已加载成功
    private boolean mHasLoaded;
    /**
     * Set in onStop; onResume then skips the ad and goes straight to the main activity, for
     * example when the user leaves during the splash and comes back.
     */
    private boolean mForceGoMain;
    private FrameLayout mSplashContainer;
    
    private final WeakHandler mHandler = new WeakHandler(this);
    private TorchRenderSplashAdLoader adLoader;
    
    /**
     * Reads the class name only once: an already set mainClass, an unknown package, absent
     * meta-data or a non-string value all leave it unchanged.
     */
    private void loadDefaultsFromMetadata(Context context) {
        if (context == null) {
            return;
        }
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (ai != null && ai.metaData != null) {
            if (mainClass == null) {
                Object value = ai.metaData.get(APP_STARTUP_PROPERTY);
                if (value instanceof String) {
                    mainClass = (String) value;
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDefaultsFromMetadata(this);
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
        
        setContentView(R.layout.qihoo_activity_splash);
        
        mSplashContainer = findViewById(R.id.splash_container);
        String splashId = SdkConfig.config().getString("splashad");
        // With no splash id no loader is made, so goToMainActivity skips the destroy step and the
        // timeout is never scheduled.
        if (splashId == null || "".equals(splashId)) {
            goToMainActivity();
            return;
        }
        adLoader = TorchAd.getRenderSplashAdLoader(new TorchAdSpace(splashId), this);
        adLoader.setSelfRenderCountdownView(mSplashContainer);
        // 超时后若广告仍未加载成功，则跳转到主页面
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
        
        // splash.png is tried first, then splash.jpg; if neither opens, the placeholder keeps
        // whatever the layout gives it.
        InputStream is = SdkCache.cache().openAsset("splash.png");
        if (is == null) {
            is = SdkCache.cache().openAsset("splash.jpg");
        }
        if (is != null) {
            ImageView v = findViewById(R.id.splash_placeholder);
            try {
                // The drawable is decoded before the stream is closed, and an IOException from
                // close is only printed.
                v.setImageDrawable(Drawable.createFromStream(is, null));
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        loadSplashAd();
    }
    
    @Override
    protected void onResume() {
        if (mForceGoMain) {
            goToMainActivity();
        }
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }
    
    private void loadSplashAd() {
        adLoader.loadAds();
    }
    
    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // Removing all messages first stops the timeout from calling this again after a close or a
        // failure.
        mHandler.removeCallbacksAndMessages(null);
        try {
            mSplashContainer.removeAllViews();
            if (adLoader != null) {
                adLoader.destroy();
                adLoader = null;
            }
            // If mainClass is null or names no class, the exception is caught and printed, and
            // this activity stays open with its ad already removed.
            startActivity(new Intent(this, Class.forName(mainClass)));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                // A loaded ad keeps the splash on screen past the timeout; its close callback then
                // moves on.
                if (!mHasLoaded) {
                    Log.d(TAG, "广告已超时，跳到主页面");
                    goToMainActivity();
                }
                break;
        }
    }
    
    @Override
    public void onAdLoadSuccess(View view, String pid) {
        // Marks the load so that the timeout no longer forces the jump, then puts the ad view in
        // the container.
        mHasLoaded = true;
        mSplashContainer.addView(view);
    }
    
    @Override
    public void onAdLoadFailed(int errorCode, String msg) {
        goToMainActivity();
    }
    
    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow");
    }
    
    @Override
    public void onAdClose() {
        Log.d(TAG, "onAdClose");
        goToMainActivity();
    }
    
    @Override
    public void onAdClick() {
        Log.d(TAG, "OnAdClicke");
    }
}
