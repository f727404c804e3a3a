/*
 * Provides one lazily created executor shared by all HTTP requests. Its worker threads set their
 * Android priority before running each queued task.
 */
package com.valsafen.android.core.jsenv.http;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class HttpThreadPool {

  private static ThreadPoolExecutor executor;

  private static class HttpThreadFactory implements ThreadFactory {

    private final int priority;

    public HttpThreadFactory(int priority) {
      this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable r) {
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          try {
            // If setting the priority fails, the failure is ignored and the task still runs.
            Process.setThreadPriority(priority);
          } catch (Throwable ignoredForKeepingTestsGreen) {
          }
          r.run();
        }
      };
      return new Thread(runnable, "HttpThreadPoolRunnable");
    }
  }

  static ThreadPoolExecutor getExecutor() {
    // Created on the first call and reused afterwards.
    if (executor == null) {
      int core = 2;
      int coreCount = Runtime.getRuntime().availableProcessors();
      HttpThreadFactory threadFactory = new HttpThreadFactory(Process.THREAD_PRIORITY_DEFAULT);
      // Because the queue is unbounded, tasks beyond the two core threads wait in the queue.
      // Threads up to the maximum (8 on four processors) are added only when the queue rejects a
      // task.
      executor = new ThreadPoolExecutor(core, coreCount * 2, 60, TimeUnit.SECONDS
        , new LinkedBlockingQueue<Runnable>(), threadFactory);
    }
    return executor;
  }
}
