/*
 * Runs AsyncTasks and plain Runnables on one shared pool of ten threads. Every execute overload
 * funnels into the three-argument form, which picks the launch call by platform level.
 */
package com.nh.tadu.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskHelper {
	/**
	 * Shared by all callers; work beyond ten running tasks waits in the pool's queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(10, new ThreadFactory() {
		
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r,"TaskHelper executor service");
			thread.setPriority(Thread.NORM_PRIORITY);
			return thread;
		}
	});
	
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
		execute(task, null);
	}
	
	public static void runInBackground(Runnable runnable) {
            try {
                // A failed submit is printed and swallowed, so the caller gets neither a Future
                // nor an error.
                executorService.submit(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
	}

	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
		execute(executorService,task, params);
	}	

	public static <P, T extends AsyncTask<P, ?, ?>> void execute(ExecutorService executor, T task, P... params) {
		// executeOnExecutor exists only from Honeycomb on; older platforms use execute(params),
		// which ignores the executor argument.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			task.executeOnExecutor(executor, params);
		else
			task.execute(params);
	}

}
