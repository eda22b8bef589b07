package com.syvitec.schooldesk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread and hands its result to the callback on the main looper. A
 * throw from the task or the callback is logged.
 */
public class TaskRunner {
    private static final String TAG = TaskRunner.class.getSimpleName();
    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onComplete(R result) throws Exception;
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            try {
                final R result = callable.call();
                handler.post(() -> {
                    try {
                        callback.onComplete(result);
                    } catch (Exception e) {
                        Log.e(TAG, "Callback failed", e);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Task failed", e);
            }
        });
    }
}
