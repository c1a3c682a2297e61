package com.android.common;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the SDK knows of the app it runs in: the application context and the game's activity,
 * both handed in by the start (com.android.client.AndroidSdk).
 */
public class SdkEnv {
    private static Context context;
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static void setActivity(Activity a) {
        activity = new WeakReference<>(a);
    }

    public static Context context() {
        return context;
    }

    public static Activity getActivity() {
        return activity.get();
    }

    /**
     * Lowercase hex of the text's MD5 digest (UTF-8), 32 characters.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
