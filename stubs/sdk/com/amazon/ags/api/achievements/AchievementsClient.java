/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the best progress reported for each achievement; 100 unlocks it. Overlays show nothing.
 */
public final class AchievementsClient {
    private final Map<String, Float> progress = new LinkedHashMap<String, Float>();

    public void updateProgress(String id, float percent) {
        Float before = progress.get(id);
        progress.put(id, before == null ? percent : Math.max(before, percent));
    }

    public AGResponseHandle<GetAchievementsResponse> getAchievements() {
        List<Achievement> list = new ArrayList<Achievement>();
        for (Map.Entry<String, Float> entry : progress.entrySet()) {
            list.add(new Achievement(entry.getKey(), entry.getValue()));
        }
        return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(list));
    }

    public void showAchievementsOverlay() {
    }
}
