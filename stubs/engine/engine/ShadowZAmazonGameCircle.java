/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.socialgamingnetwork.ZAmazonGameCircle;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZAmazonGameCircle.class)
public class ShadowZAmazonGameCircle {
    @Implementation
    protected static void nativeScorerSignedIn() {
        Engine.record("nativeScorerSignedIn");
    }

    @Implementation
    protected static void nativeScorerSignedOut() {
        Engine.record("nativeScorerSignedOut");
    }

    @Implementation
    protected static void nativeUpdateAchievement(
            @ClassName("com.zaldelix.zframework.socialgamingnetwork.ZAchievement") Object achievement) {
        Engine.record("nativeUpdateAchievement", Engine.fields(achievement));
    }
}
