package com.zaldelix.zframework;

import android.app.Activity;

import com.zaldelix.zframework.utils.ZLog;

/**
 * No analytics service is named for this build, so each call only writes one log line.
 */
public class ZAnalytics implements ZLifecycle
{
	private static final String TAG = "ZAnalytics";

	protected Activity activity;
	protected ZSystemInfo systemInfo;
	protected ZPreferences prefs;

	public ZAnalytics(Activity activity, ZSystemInfo systemInfo, ZPreferences prefs)
	{
		this.activity = activity;
		this.systemInfo = systemInfo;
		this.prefs = prefs;
	}

	public void onStart()
	{
		ZLog.i(TAG, "session started");
	}

	public void onStop()
	{
		ZLog.i(TAG, "session stopped");
	}

	public void zOnPause()
	{
		ZLog.i(TAG, "paused");
	}

	public void zOnResume()
	{
		ZLog.i(TAG, "resumed");
	}

	public void zOnDestroy()
	{
		ZLog.i(TAG, "destroyed");
	}
}
