/*
 * Declares what the engine may ask of a game network: capability checks, sign-in state,
 * achievement reports by value, percent or unlock, score posting per category, and the built-in
 * achievements and leaderboards views.
 */
package com.zaldelix.zframework.socialgamingnetwork;

/**
 * The "gameNetwork" service of the engine: achievements, leaderboards and sign-in.
 */
public interface ZSocialGamingNetwork {

	boolean isIncremental();

	boolean isNotificationHided();

	boolean isPercentTypeAvailable();

	boolean isSignInButtonNeeded();

	boolean isPlayerLoggedIn();

	boolean isSyncModeAvailable();

	void resetAchievements();

	int getLockedAchievementsCount();

	boolean reportAchievementValue(String reportID, int num);

	boolean reportAchievementPercent(String reportID, double percent);

	boolean reportAchievementUnlock(String reportID);

	void reportScoreForCategory(int currScore, String category);

	void showAchievementsView();

	void showLeaderboardsView();

	void signInButtonPressed();
}
