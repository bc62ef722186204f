/*
 * Base rewards and interstitial integration bound to an activity and a ZView. The default methods
 * only log events or do nothing, and readyToShow stays false, so canShowInterstitial reports
 * nothing to show. The protected native methods give subclasses entry points into the native side
 * for interstitial, challenge, event and content notifications.
 */
package com.zaldelix.zframework.rewards;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.ZView;
import com.zaldelix.zframework.utils.ZLog;

public class Rewards implements ZLifecycle {

	/**
	 * Static, so the Application stored once by onApplicationCreate is shared by every instance;
	 * it stays null until that call.
	 */
	static protected Application app;

	protected FragmentActivity activity;
	protected ZView view;
	/**
	 * The only assignment here is this false default, so canShowInterstitial returns false unless
	 * a subclass sets it.
	 */
	protected boolean readyToShow = false;
	final static String TAG = "REWARDS";

	public Rewards(FragmentActivity activity, ZView view) {
		this.activity = activity;
		this.view = view;
	}
	
	public static void onApplicationCreate(Application application) {
		app = application;
	}

	
	public boolean canShowInterstitial() {
		return readyToShow;
	}

	public void showInterstitial() {
	}

	public void event(String event, boolean promo) {
		ZLog.i(TAG, "EVENT " + event);
	}

	public void eventWithValue(String func, int value, boolean promo) {
		ZLog.i(TAG, "EVENT " + func + " VALUE " + value);
	}

	protected native void nativeRewardsOnShowInterstitial();

	protected native void nativeRewardsOnHideInterstitial();

	protected native void nativeRewardsStartChallenge(String challenge,
			int progress, int total, int data);

	protected native void nativeRewardsEventFinished(String event,
			boolean success);

	protected native void nativeRewardsEventFailed(String event);

	protected native void nativeRewardsOnContent(String format, int content);

	public void zOnPause() {
	}

	public void zOnResume() {
	}

	public void zOnDestroy() {
	}

}
