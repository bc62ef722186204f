package com.zaldelix.zframework.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZUtils {

  /**
   * A pool of that many threads over an unbounded queue; a thread idle for keepAliveSeconds ends.
   */
  public static ThreadPoolExecutor executor(int threads, int keepAliveSeconds) {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, keepAliveSeconds,
        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
}
