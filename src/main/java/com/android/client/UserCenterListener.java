package com.android.client;

/**
 * The game's listener for the account (login).
 */
public interface UserCenterListener {
}
