/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.ZKeyboardManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZKeyboardManager.class)
public class ShadowZKeyboardManager {
    /** Accepts every edit unless a test has told the engine to refuse. */
    @Implementation
    protected boolean nativeShouldChangeText(String text, int start, int before) {
        Engine.record("nativeShouldChangeText", text, start, before);
        return !Engine.refuseText;
    }

    @Implementation
    protected void nativeOnTextChanged(String text) {
        Engine.record("nativeOnTextChanged", text);
    }

    @Implementation
    protected void nativeReturnPressed() {
        Engine.record("nativeReturnPressed");
    }
}
