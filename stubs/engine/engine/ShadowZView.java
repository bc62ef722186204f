/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.ZView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(ZView.class)
public class ShadowZView extends ShadowGLSurfaceView {
    @Implementation
    protected void nativeInitAdMarvelAds() {
        Engine.record("nativeInitAdMarvelAds");
    }
}
