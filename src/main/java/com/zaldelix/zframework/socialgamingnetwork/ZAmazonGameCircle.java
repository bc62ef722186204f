/*
 * Adapts Amazon GameCircle to the framework's social gaming interface. zOnResume initializes the
 * service, and the callback then either stores the player, leaderboard and achievements clients
 * and notifies registered listeners, or clears them. zOnPause releases the service and clears the
 * clients again, so the overlay, score and percent calls check for a null client first. Sign-in
 * changes and achievement state are forwarded to native code through the ZView's event queue.
 * Static maps translate framework IDs to GameCircle IDs, and a static cached locked-achievement
 * count is refreshed by querying the achievements asynchronously.
 */
package com.zaldelix.zframework.socialgamingnetwork;

import android.app.Activity;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.AGSignedInListener;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.html5.overlay.PopUpPrefs;
import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.ZView;
import com.zaldelix.zframework.utils.ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ZAmazonGameCircle implements AGSignedInListener, ZLifecycle,
		ZSocialGamingNetwork {

	protected String TAG = "GameCircle";

	/**
	 * Volatile because it is written from the achievements response callback and read by
	 * getLockedAchievementsCount. setHackMap seeds it with the map size, and each response
	 * replaces it.
	 */
	protected static volatile int lastKnownLockedAchievements = 0;
	/**
	 * Null until setHackMap runs; reportAchievementPercent then skips the lookup and uses the
	 * text-after-last-dot fallback.
	 */
	protected static TreeMap<String, String> achievements = null;
	protected static Map<String, String> leaderboards = new TreeMap<String, String>();
	/**
	 * Passed to initialize on every resume, so a feature added through addFeature applies from the
	 * next zOnResume.
	 */
	protected static EnumSet<AmazonGamesFeature> features = EnumSet.of(
			AmazonGamesFeature.Achievements);

	private AmazonGamesClient agsClient = null;
	private PlayerClient playerClient = null;
	private LeaderboardsClient leaderboardsClient = null;
	private volatile AchievementsClient achievementsClient = null;
	private boolean signedIn = false;

	protected class LockedAchievements implements
			AGResponseCallback<GetAchievementsResponse> {

		@Override
		public void onComplete(GetAchievementsResponse result) {
			// Counts locked entries while forwarding each achievement to native code, e.g. 5
			// achievements with 2 unlocked store 3. A null list leaves the previous count
			// untouched.
			List<Achievement> achievementsList = result.getAchievementsList();
			if (achievementsList != null) {
				int locked = 0;
				for (Achievement achievement : achievementsList) {
					locked += achievement.isUnlocked() ? 0 : 1;
					invokeUpdateAchievement(new ZAchievement(achievement
							.getId(), achievement.isUnlocked(), achievement
							.getProgress()));
				}
				lastKnownLockedAchievements = locked;
			}
		}
	}

	/**
	 * Counts the reports made while a client exists, so that every tenth one triggers a refresh of
	 * the locked count.
	 */
	private int reportAchievementPercent_calls = 0;

	private final ZView view;
	/**
	 * Wrapped with synchronizedList so that add and remove from different threads do not corrupt
	 * the list.
	 */
	private final List<AmazonGamesCallback> callbacks = Collections
			.synchronizedList(new ArrayList<AmazonGamesCallback>());

	/**
	 * On ready, stores the clients, registers this object for sign-in changes, pushes the current
	 * sign-in state, disables GameCircle pop-ups and only then notifies listeners, so listeners
	 * see the clients already set.
	 */
	AmazonGamesCallback callback = new AmazonGamesCallback() {
		@Override
		public void onServiceNotReady(AmazonGamesStatus status) {
			agsClient = null;
			playerClient = null;
			achievementsClient = null;
			leaderboardsClient = null;
			signedIn = false;
			invokeCallbacks(status);
			ZLog.i(TAG, "INITIALIZATION ERROR: " + status.name());
		}

		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) {
			agsClient = amazonGamesClient;
			playerClient = agsClient.getPlayerClient();
			playerClient.setSignedInListener(ZAmazonGameCircle.this);
			leaderboardsClient = agsClient.getLeaderboardsClient();
			achievementsClient = agsClient.getAchievementsClient();
			onSignedInStateChange(playerClient.isSignedIn());
			PopUpPrefs.INSTANCE.disable();
			invokeCallbacks();
		}
	};
	private Activity mainActivity;

	/**
	 * Maps framework report IDs to GameCircle achievement IDs. Lookups use the mapped value as is;
	 * an unmapped ID is converted as without a map.
	 */
	public static void setHackMap(TreeMap<String, String> _achievements) {
		achievements = _achievements;
		// Treats every mapped achievement as locked until the first achievements response arrives.
		// A null map throws here.
		lastKnownLockedAchievements = achievements.size();
	}

	public static void addLeaderboard(String category, String id) {
		// A later call with the same category replaces the stored ID.
		leaderboards.put(category, id);
	}

	public static void addFeature(AmazonGamesFeature f) {
		features.add(f);
	}

	public ZAmazonGameCircle(Activity activity, ZView view) {
		mainActivity = activity;
		this.view = view;
	}

	public void addCallback(AmazonGamesCallback cb) {
		callbacks.add(cb);
	}

	public void removeCallback(AmazonGamesCallback cb) {
		callbacks.remove(cb);
	}

	private void invokeCallbacks() {
		Iterator<AmazonGamesCallback> iterator = callbacks.iterator();
		for (; iterator.hasNext();) {
			iterator.next().onServiceReady(agsClient);
		}
	}

	/**
	 * Also called from zOnPause with a null status, so listeners must accept a null argument.
	 */
	private void invokeCallbacks(AmazonGamesStatus status) {
		Iterator<AmazonGamesCallback> iterator = callbacks.iterator();
		for (; iterator.hasNext();) {
			iterator.next().onServiceNotReady(status);
		}
	}

	public static native void nativeScorerSignedIn();

	public static native void nativeScorerSignedOut();

	public static native void nativeUpdateAchievement(ZAchievement achievement);

	/**
	 * Native calls go through view.queueEvent so they run on the thread that drains the view's
	 * queue rather than the GameCircle callback thread.
	 */
	private void invokeUpdateAchievement(final ZAchievement achievement) {
		view.queueEvent(new Runnable() {
			public void run() {
				nativeUpdateAchievement(achievement);
			}
		});
	}

	@Override
	public boolean isIncremental() {
		return false;
	}

	@Override
	public boolean isNotificationHided() {
		return true;
	}

	@Override
	public boolean isPercentTypeAvailable() {
		return true;
	}

	@Override
	public boolean isSignInButtonNeeded() {
		return true;
	}

	@Override
	public boolean isPlayerLoggedIn() {
		return signedIn;
	}

	@Override
	public boolean isSyncModeAvailable() {
		return false;
	}

	@Override
	public void resetAchievements() {
	}

	@Override
	public int getLockedAchievementsCount() {
		return lastKnownLockedAchievements;
	}

	@Override
	public boolean reportAchievementValue(String reportID, int num) {
		// Only percentage reports are supported here (isPercentTypeAvailable returns true), so
		// value reports are rejected with an exception.
		throw new RuntimeException(TAG + " wrong using");
	}

	@Override
	public void showAchievementsView() {
		if (achievementsClient != null) {
			achievementsClient.showAchievementsOverlay();
		}
	}

	@Override
	public void showLeaderboardsView() {
		if (leaderboardsClient != null) {
			leaderboardsClient.showLeaderboardsOverlay();
		}
	}

	@Override
	public void reportScoreForCategory(int currScore, String category) {
		if (leaderboards != null && leaderboardsClient != null) {
			String leaderboardId = leaderboards.get(category);
			if (leaderboardId == null) {
				ZLog.i(TAG,
						"leaderboards id not found for category " + category);
				// An unmapped category falls back to the text after the last dot, e.g.
				// "com.game.lb.high" submits "high". With no dot, lastIndexOf gives -1 and the
				// whole name is used.
				leaderboardId = category.substring(category.lastIndexOf('.') + 1);
			}
			leaderboardsClient.submitScore(leaderboardId, currScore);
		} else {
			ZLog.w(TAG, "leaderboards not initiated");
		}
	}

	@Override
	public boolean reportAchievementPercent(String reportID, double percent) {
		boolean completed = false;
		if (achievementsClient != null) {
			String convertedReportID = null;
			if (achievements != null) {
				convertedReportID = achievements.get(reportID);
			}
			if (convertedReportID == null) {
				// For example, an unmapped "com.game.ach.first" is sent as "first".
				convertedReportID = reportID.substring(reportID.lastIndexOf('.') + 1);
			}		
			ZLog.i(TAG, "Convert: " + reportID + " -> " + convertedReportID);
			achievementsClient.updateProgress(convertedReportID, (float) percent);
			// Refresh the locked achievements count every 10th report
			reportAchievementPercent_calls += 1;
			// The counter advances only while a client exists, so reports made while released
			// never count toward the tenth.
			if (reportAchievementPercent_calls % 10 == 0) {
				reknowLockedAchievements();
			}
			// Completion is judged from the percent argument alone, not from the service's reply;
			// false is also returned when no client exists.
			if (percent >= 100.0) {
				completed = true;
			}
		}
		return completed;
	}

	/**
	 * Asynchronous: LockedAchievements updates the count when the response arrives. Callers must
	 * make sure achievementsClient is non-null, as the sign-in runnable and
	 * reportAchievementPercent do.
	 */
	public void reknowLockedAchievements() {
		achievementsClient.getAchievements().setCallback(
				new LockedAchievements());
	}
	
	@Override
	public boolean reportAchievementUnlock(String reportID) {
		throw new RuntimeException(TAG + " wrong using");
	}

	@Override
	public void signInButtonPressed() {
		if (agsClient != null) {
			agsClient.showSignInPage();
		}
	}

	@Override
	public void onSignedInStateChange(boolean isSignedIn) {
		// Also called directly from onServiceReady with the current state, so native code learns
		// the sign-in state right after initialization.
		signedIn = isSignedIn;
		if (signedIn) {
			ZLog.d(TAG, "Amazon client signed in");
			view.queueEvent(new Runnable() {
				public void run() {
					nativeScorerSignedIn();
					// A pause before this runs has released the client; resume signs in again.
					if (achievementsClient != null) {
						reknowLockedAchievements();
					}
				}
			});
		} else {
			ZLog.d(TAG, "Amazon client signed out");
			view.queueEvent(new Runnable() {
				public void run() {
					nativeScorerSignedOut();
				}
			});
		}

	}

	public GameDataMap getWhispersyncDataMap()
	{
		return AmazonGamesClient.getWhispersyncClient().getGameData();
	}
	
	@Override
	public void zOnPause() {
		// Don't forget to call release() when onPause() occurs.
		if (agsClient != null) {
			AmazonGamesClient.release();
			// Listeners receive onServiceNotReady with a null status on pause. This is skipped if
			// the service never became ready.
			invokeCallbacks(null);
		}
		agsClient = null;
		playerClient = null;
		leaderboardsClient = null;
		achievementsClient = null;
		signedIn = false;
	}

	@Override
	public void zOnResume() {
		// The literal "release" never contains "debug", so this condition is always true and
		// initialize runs on every resume, rebuilding the clients that zOnPause dropped.
		if (!"release".contains("debug")) {
			// Call initialize in onResume().
			AmazonGamesClient.initialize(mainActivity, callback, features);
		}
	}

	@Override
	public void zOnDestroy() {
		// Call shutdown in onDestroy().
		AmazonGamesClient.shutdown();
	}

}
