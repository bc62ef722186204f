/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.ZReviewRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZReviewRequest.class)
public class ShadowZReviewRequest {
    @Implementation
    protected void pressedYes() {
        Engine.record("pressedYes");
    }

    @Implementation
    protected void pressedRemindMeLater() {
        Engine.record("pressedRemindMeLater");
    }

    @Implementation
    protected void pressedDontAsk() {
        Engine.record("pressedDontAsk");
    }
}
