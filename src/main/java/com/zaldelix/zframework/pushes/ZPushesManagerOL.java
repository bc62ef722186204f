/*
 * Holds the context, activity, preferences, system info and view it is given, and does nothing on
 * pause, resume or destroy.
 */
package com.zaldelix.zframework.pushes;

import android.app.Activity;
import android.content.Context;

import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.ZPreferences;
import com.zaldelix.zframework.ZSystemInfo;
import com.zaldelix.zframework.ZView;

/**
 * The "pushManager" service of the engine; it keeps what it was initialized with.
 */
public class ZPushesManagerOL implements ZLifecycle {

	protected Context context;
	protected Activity activity;
	protected ZPreferences prefs;
	protected ZSystemInfo systemInfo;
	protected ZView view;

	/**
	 * Until this runs, every field is null. A second call replaces all five references.
	 */
	public void initialize(Context context, Activity activity, ZPreferences prefs, ZSystemInfo systemInfo, ZView view) {
		this.context = context;
		this.activity = activity;
		this.prefs = prefs;
		this.systemInfo = systemInfo;
		this.view = view;
	}

	public void zOnPause() {
	}

	public void zOnResume() {
	}

	public void zOnDestroy() {
	}
}
