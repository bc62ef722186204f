package com.zaldelix.zframework;

import com.zaldelix.zframework.utils.ZLog;

/**
 * Logs an uncaught exception, then hands it to the handler that was the default before, so that
 * a crash still ends the process as usual.
 */
public class ZDeadThreadController implements Thread.UncaughtExceptionHandler
{
	private final Thread.UncaughtExceptionHandler previous;

	public ZDeadThreadController()
	{
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// A view made again must not chain a second controller behind the first one.
		previous = handler instanceof ZDeadThreadController ? ((ZDeadThreadController) handler).previous : handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		ZLog.e("ZDeadThreadController", "Uncaught exception in thread " + thread.getName(), throwable);
		if (previous != null)
		{
			previous.uncaughtException(thread, throwable);
		}
	}
}
