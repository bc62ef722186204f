/*
 * The base interstitial type. It declares kind bit flags, a per-app ads on/off switch kept in
 * private SharedPreferences, and JNI hooks into native game code. Its defaults are permissive and
 * subclasses override them; availability and show return true, so a subclass that overrides
 * nothing acts as always available and always shown.
 */
package com.zaldelix.zframework.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaldelix.zframework.ZActivities;

import java.util.Map;

public class ZAdInterstitial {
	protected Activity activity;
	/**
	 * Holds one of the flag constants below, which is tested against masks with &.
	 */
	public int kind;
	
	// Ad Kinds
	public static final int NONE = 0;
	public static final int FULLSCREEN_AD_INTERSTITIAL = 1 << 0;
	public static final int FULLSCREEN_AD_VIDEO = 1 << 1;
	public static final int DAILYGIFT = 1 << 2;
	public static final int FULLSCREEN_AD_ANY = FULLSCREEN_AD_INTERSTITIAL | FULLSCREEN_AD_VIDEO;
	/**
	 * ALL is 1 | 2 | 4 = 7, while FULLSCREEN_AD_ANY is 3 and excludes DAILYGIFT.
	 */
	public static final int ALL = FULLSCREEN_AD_ANY | DAILYGIFT;
	
	// Ad disable/enable stuff
	private static final String AD_PREFS = "ZFRAMEWORK_AD_PREFS";
	private static final String AD_ENABLED = "ad_enabled";

	//region public static
	public static void disableAds(ZActivities activity) {
		// apply writes to disk in the background, but reads in this process see the new value at
		// once.
		getPreferences(activity).edit().putBoolean(AD_ENABLED, false).apply();
	}

	public static void enableAds(ZActivities activity) {
		getPreferences(activity).edit().putBoolean(AD_ENABLED, true).apply();
	}

	/**
	 * The Activity overload goes through the static ZActivities helper and the ZActivities
	 * overload through its instance method; both use the same preference file name.
	 */
	private static SharedPreferences getPreferences(Activity activity) {
		return ZActivities.getSharedPreferences(activity, AD_PREFS, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPreferences(ZActivities activity) {
		return activity.getSharedPreferences(AD_PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isAdEnabled(Activity activity) {
		// Defaults to true, so ads count as enabled until disableAds has stored false.
		return getPreferences(activity).getBoolean(AD_ENABLED, true);
	}

	public static boolean isAdEnabled(ZActivities activity) {
		return getPreferences(activity).getBoolean(AD_ENABLED, true);
	}
	//endregion

	//region Native Methods
	protected native void nativeOnDismiss(int kind);
	protected native void nativeOnPresent(int kind);
	protected native void nativeStaticShown();
	protected native void nativeVideoShown(float percent);
	//endregion

	//region Special Native Methods
	native void nativeResumeGameAfterShow(int kind);
	//endregion

	public boolean isAvailable() {
		return true;
	}
	public boolean isAvailable(int kinds) {
		return true;
	}
	public String name() {
		return "";
	}
	public boolean removeInterstitial(String name) {
		return false;
	}
	public void setup() {
	}
	public boolean show(int kinds, Map<String, String> siteIds) {
		return true;
	}
	public boolean show(int kinds, boolean force) {
		return true;
	}
	public boolean showSpecific(String specific, Map<String, String> siteIds) {
		return true;
	}
	public boolean showSpecific(String specific, boolean force) {
		return true;
	}

	/**
	 * Runs the native resume on the caller's thread; the SDK-backed subclass overrides this to
	 * post it to the GL thread.
	 */
	public void doResumeAfterShow() { nativeResumeGameAfterShow(this.kind); }

}
