package com.nh.tadu.helper;

import android.content.Context;
import android.os.Bundle;

import com.nh.LogManager;
import com.nh.tadu.UIThreadDispatcher;
import com.nh.tadu.utils.TaskHelper;

/**
 * Runs onExecute on the TaskHelper pool. onPreExecute runs on the calling thread, the main thread,
 * before the work starts. The result then goes to onExecuted, or the failure to onException, and
 * onPostExecute always follows; these three run on the main thread.
 */
public abstract class SimpleTask<T> {

    protected abstract T onExecute(Context context, Bundle data) throws Throwable;

    protected void onPreExecute(Bundle data) {
    }

    protected void onExecuted(Bundle data, T result) {
    }

    protected void onException(Bundle data, Throwable e) {
    }

    protected void onPostExecute(Bundle data) {
    }

    /**
     * The tag only names the task in the log.
     */
    public void execute(final Context context, final Bundle data, final String tag) {
        onPreExecute(data);
        TaskHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = onExecute(context, data);
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onExecuted(data, result);
                            } finally {
                                onPostExecute(data);
                            }
                        }
                    });
                } catch (final Throwable e) {
                    LogManager.e(tag, "Task failed", e);
                    UIThreadDispatcher.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onException(data, e);
                            } finally {
                                onPostExecute(data);
                            }
                        }
                    });
                }
            }
        });
    }
}
