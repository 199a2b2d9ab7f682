/*
 * Holds one shared pool of 20 fixed threads, created lazily on the first getInstance call.
 */
package com.velteren.callerscreen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyThreadPool {
    private static volatile MyThreadPool Instance = null;

    // 固定大小线程池
    public final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);

    private MyThreadPool() {

    }

    public static MyThreadPool getInstance() {
        if (Instance == null) {
            synchronized (MyThreadPool.class) {
                // The volatile field and second null check under the lock ensure that threads
                // racing here create only one instance.
                if (Instance == null) {
                    Instance = new MyThreadPool();
                }
            }
        }
        return Instance;
    }
}
