/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.leaderboards;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the best score submitted to each leaderboard. Overlays show nothing.
 */
public final class LeaderboardsClient {
    public final Map<String, Long> bestScores = new HashMap<String, Long>();

    public void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }

    public void showLeaderboardsOverlay() {
    }
}
