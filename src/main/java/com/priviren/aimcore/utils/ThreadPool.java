/*
 * Holds one process-wide cached thread pool, created lazily with double-checked locking and
 * recreated when it has been shut down or terminated, plus a guard that throws when called on the
 * Android main thread. The static getter creates the pool only when it is null; the instance
 * execute method rechecks for a shut-down pool before submitting work.
 */
package com.priviren.aimcore.utils;

import android.os.Looper;

import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Err;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static volatile ExecutorService mExecutor;

    /**
     * 双重检查去获取一个线程池的方式
     *
     * @return ExecutorService
     */
    public static ExecutorService getNormalThreadPoolProxy() {
        // This path creates the pool only when it is null; a pool that has been shut down is
        // returned as is, and only execute replaces it.
        if (mExecutor == null) {
            synchronized (ThreadPool.class) {
                if (mExecutor == null) {
                    initThreadPoolExecutor();
                }
            }
        }
        return mExecutor;
    }

    /**
     * 线程池为空或已关闭时重新创建
     */
    private static void initThreadPoolExecutor() {
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            synchronized (ThreadPool.class) {
                if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
                    // A cached pool starts threads on demand and reuses idle ones, so submitted
                    // tasks do not wait in a queue.
                    mExecutor = Executors.newCachedThreadPool();
                }
            }
        }
    }

    public void execute(Runnable runnable) {
        initThreadPoolExecutor();
        mExecutor.execute(runnable);
    }

    public static void isMainThread() throws DefinedException {
        // The main looper is compared with the calling thread's looper; a thread with no looper
        // gets null and passes, and the main thread gets DefinedException(THREAD_ERROR).
        boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
        if (mainThread)
            throw new DefinedException(Err.THREAD_ERROR);
    }
}
