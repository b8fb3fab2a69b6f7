/*
 * A lazily created singleton that owns one single-thread executor, so every task submitted through
 * getVideoExecutor runs on the same background thread, one after another in submission order.
 */
package com.valretix.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background threads of the adapters. */
public class ThreadPoolExecutorManager {

    private static ThreadPoolExecutorManager sInstance;
    private final ExecutorService mVideoExecutor = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPoolExecutorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolExecutorManager();
        }
        return sInstance;
    }

    public ExecutorService getVideoExecutor() {
        return mVideoExecutor;
    }
}
