/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.achievements;

import java.util.List;

public final class GetAchievementsResponse {
    private final List<Achievement> achievements;

    public GetAchievementsResponse(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public List<Achievement> getAchievementsList() {
        return achievements;
    }
}
