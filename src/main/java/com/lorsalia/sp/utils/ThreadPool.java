/*
 * Hands out one shared cached thread pool, creating it on first use and again after shutdown.
 */
package com.lorsalia.sp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App的后台线程池
 */
public class ThreadPool {

    private static volatile ExecutorService mExecutor;

    /**
     * 取得线程池，没有或已关闭时重新创建
     *
     * @return ExecutorService
     */
    public static ExecutorService getNormalThreadPoolProxy() {
        if (mExecutor == null || mExecutor.isShutdown()) {
            synchronized (ThreadPool.class) {
                // Checked again under the class lock so that two racing callers cannot each create
                // a pool.
                if (mExecutor == null || mExecutor.isShutdown()) {
                    mExecutor = Executors.newCachedThreadPool();
                }
            }
        }
        return mExecutor;
    }
}
