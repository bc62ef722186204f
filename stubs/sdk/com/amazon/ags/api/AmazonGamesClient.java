/*
 * Stand-in for Amazon GameCircle, which these machines cannot reach. initialize makes the service
 * ready at once with a new client whose player is signed out; release and shutdown drop it.
 */
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public final class AmazonGamesClient {
    private static AmazonGamesClient client;

    private final PlayerClient playerClient = new PlayerClient();
    private final AchievementsClient achievementsClient = new AchievementsClient();
    private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();

    private AmazonGamesClient() {
    }

    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        client = new AmazonGamesClient();
        callback.onServiceReady(client);
    }

    public static void release() {
        client = null;
    }

    public static void shutdown() {
        client = null;
    }

    public static WhispersyncClient getWhispersyncClient() {
        return new WhispersyncClient();
    }

    public PlayerClient getPlayerClient() {
        return playerClient;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboardsClient;
    }

    /**
     * Signs the player in at once; a client that was dropped can no longer sign in.
     */
    public void showSignInPage() {
        if (this == client) {
            playerClient.signIn();
        }
    }
}
