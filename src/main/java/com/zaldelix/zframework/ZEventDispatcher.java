/*
 * Holds one pending integer event in a static field shared by every instance, so a later addEvent
 * overwrites an unread one and clearEvent resets it to 0.
 */
package com.zaldelix.zframework;

import android.content.Context;

import com.zaldelix.zframework.utils.ZLog;

/**
 * A class to pass simple events between arbitrary java callbacks.
 */
public class ZEventDispatcher {


	private static int event;
	private Context context;

	public ZEventDispatcher(Context c) {
		context = c;
	}

	public void addEvent(int id) {
		event = id;
		ZLog.i("Event Dispatcher", "event added: " + id);
	}

	public void clearEvent() {
		ZLog.i("Event Dispatcher", "event cleared");
		event = 0;
	}

	/**
	 * Returns the stored id, or 0 when nothing was added since the last clear; passing true
	 * consumes it.
	 */
	public int getNextEvent(boolean clear) {
		int tmp = event;
		ZLog.i("Event Dispatcher", "event id read: " + tmp);
		if (clear)
			clearEvent();
		return tmp;

	}

}
