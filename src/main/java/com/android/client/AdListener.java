package com.android.client;

/**
 * The game's listener for one ad placement.
 */
public interface AdListener {
    void onAdLoadSuccess();

    void onAdLoadFails();

    void onAdShow();

    void onAdClosed();

    void onAdClicked();

    void onAdReward(boolean skipped);
}
