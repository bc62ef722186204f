/*
 * Immutable value holding one achievement's id, unlocked flag and progress, built from GameCircle
 * responses and handed to native code through nativeUpdateAchievement.
 */
package com.zaldelix.zframework.socialgamingnetwork;

class ZAchievement {
    private final String name;
    private final boolean unlocked;
    private final float currentSteps;

    public ZAchievement(String name, boolean unlocked, float currentSteps) {
        this.name = name;
        this.unlocked = unlocked;
        this.currentSteps = currentSteps;
    }

    public float getCurrentSteps() {
        return currentSteps;
    }

    public String getName() {
        return name;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
