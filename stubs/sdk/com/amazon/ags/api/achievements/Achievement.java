/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.achievements;

/**
 * Unlike GameCircle's achievement, it holds no title or description.
 */
public final class Achievement {
    private final String id;
    private final float progress;

    public Achievement(String id, float progress) {
        this.id = id;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isUnlocked() {
        return progress >= 100.0f;
    }
}
