/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.rewards.Rewards;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Rewards.class)
public class ShadowRewards {
    @Implementation
    protected void nativeRewardsOnShowInterstitial() {
        Engine.record("nativeRewardsOnShowInterstitial");
    }

    @Implementation
    protected void nativeRewardsOnHideInterstitial() {
        Engine.record("nativeRewardsOnHideInterstitial");
    }

    @Implementation
    protected void nativeRewardsStartChallenge(String challenge, int progress, int total, int data) {
        Engine.record("nativeRewardsStartChallenge", challenge, progress, total, data);
    }

    @Implementation
    protected void nativeRewardsEventFinished(String event, boolean success) {
        Engine.record("nativeRewardsEventFinished", event, success);
    }

    @Implementation
    protected void nativeRewardsEventFailed(String event) {
        Engine.record("nativeRewardsEventFailed", event);
    }

    @Implementation
    protected void nativeRewardsOnContent(String format, int content) {
        Engine.record("nativeRewardsOnContent", format, content);
    }
}
