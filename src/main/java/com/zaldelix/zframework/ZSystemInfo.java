package com.zaldelix.zframework;

import android.app.Activity;

/**
 * The "systemInfo" service of the engine; it keeps the activity it describes.
 */
public class ZSystemInfo
{
	protected Activity activity;

	public ZSystemInfo(Activity activity)
	{
		this.activity = activity;
	}
}
