package com.android.async;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests on a fixed number of background threads. Idle threads end after a while, so an
 * executor that is dropped after use leaves no thread behind.
 */
public class AsyncExecutor {
    private final ThreadPoolExecutor pool;

    public AsyncExecutor(int threads) {
        pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable request) {
        pool.execute(request);
    }
}
