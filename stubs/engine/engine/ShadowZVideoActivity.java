/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.ZVideoActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ZVideoActivity.class)
public class ShadowZVideoActivity extends ShadowActivity {
    @Implementation
    protected static void nativePlaybackFinished() {
        Engine.record("nativePlaybackFinished");
    }
}
