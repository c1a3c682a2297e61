package com.android.common;

import android.util.Log;

/**
 * The SDK's log, through android.util.Log under one tag.
 */
public class SdkLog {
    public static final String TAG = "SdkLog";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
