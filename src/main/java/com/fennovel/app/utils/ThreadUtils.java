/*
 * Runs Task objects on a shared cached thread pool and posts their outcome back to the main
 * looper. doInBackground runs on a pool thread, and then either onSuccess or onFail runs on the
 * main thread, unless cancel was called before that post ran. A delayed post to the main thread is
 * also offered.
 */
package com.fennovel.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.fennovel.app.common.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Work off the main thread, with its result handed back on the main thread. */
public class ThreadUtils {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so a task doesn't wait behind
     * a long-running one.
     */
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();

    /** A piece of work that can be cancelled before its result is handed back. */
    public abstract static class Task<T> implements Runnable {
        /**
         * Volatile because cancel may be called on any thread, while the flag is read on the main
         * thread.
         */
        private volatile boolean cancelled;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        /**
         * The default only logs. Any Throwable from doInBackground lands here, errors included.
         */
        public void onFail(Throwable t) {
            LogUtil.e("task failed: " + t);
        }

        /**
         * Doesn't interrupt doInBackground; it only keeps callbacks that haven't run yet from
         * being delivered.
         */
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                final T result = doInBackground();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time, so a cancel made after the work finished but
                        // before this runs still suppresses the result.
                        if (!cancelled) {
                            onSuccess(result);
                        }
                    }
                });
            } catch (final Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onFail(t);
                        }
                    }
                });
            }
        }
    }

    /** A task that needs only its work and its result. */
    public abstract static class SimpleTask<T> extends Task<T> {
    }

    public static <T> void executeByCached(Task<T> task) {
        CACHED.execute(task);
    }

    private static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
