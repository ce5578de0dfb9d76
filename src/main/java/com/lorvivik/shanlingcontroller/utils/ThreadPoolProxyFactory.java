package com.lorvivik.shanlingcontroller.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool on which the screens queue device packets. One thread, so packets go out in order.
 */
public class ThreadPoolProxyFactory {
    private static ThreadPoolProxy normal;

    public static synchronized ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normal == null) {
            normal = new ThreadPoolProxy(1);
        }
        return normal;
    }

    public static class ThreadPoolProxy {
        private final ThreadPoolExecutor executor;

        ThreadPoolProxy(int threads) {
            executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        }

        public void execute(Runnable task) {
            executor.execute(task);
        }

        /** Drops the task if it has not started yet; null is ignored. */
        public void remove(Runnable task) {
            if (task != null) {
                executor.remove(task);
            }
        }
    }
}
