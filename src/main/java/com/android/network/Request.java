/*
 * A subclass supplies onSuccess, which reads the reply from the connection while it is still open.
 * run applies the timeout to both connecting and reading. It disconnects in the finally block
 * whenever a connection was opened, and an exception thrown by onSuccess itself ends up in
 * onFailure with code -1.
 */
package com.android.network;

import com.android.common.SdkLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP GET of url, run on an AsyncExecutor: onSuccess on status 200, onFailure on any other
 * status or on an exception (code -1).
 */
public abstract class Request implements Runnable {
    protected final String url;
    /**
     * In milliseconds, 10,000 unless setTimeOut changes it before run.
     */
    private int timeOut = 10 * 1000;

    public Request(String url) {
        this.url = url;
    }

    public Request setTimeOut(int ms) {
        timeOut = ms;
        return this;
    }

    public abstract void onSuccess(HttpURLConnection connection) throws Exception;

    public void onFailure(int code, String error) {
        SdkLog.log("Request#failure " + url + " code: " + code + ", " + error);
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            // getResponseCode sends the request. Only 200 counts as success, so a 201 or a 204
            // goes to onFailure with the server's message.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                onSuccess(connection);
            } else {
                onFailure(code, connection.getResponseMessage());
            }
        } catch (Exception e) {
            onFailure(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
