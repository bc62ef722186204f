/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.ZActivities;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZActivities.class)
public class ShadowZActivities {
    /** Accepts every edit unless a test has told the engine to refuse. */
    @Implementation
    protected boolean nativeShouldChangeText(String sequence, String replacement, int start, int end) {
        Engine.record("nativeShouldChangeText", sequence, replacement, start, end);
        return !Engine.refuseText;
    }

    @Implementation
    protected void systemOKCancelPopupFinished(boolean value) {
        Engine.record("systemOKCancelPopupFinished", value);
    }

    @Implementation
    protected void systemTextPopupFinished(String text) {
        Engine.record("systemTextPopupFinished", text);
    }

    @Implementation
    protected void systemPopupCanceled() {
        Engine.record("systemPopupCanceled");
    }
}
