/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.ads.interstitial.ZAdInterstitial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZAdInterstitial.class)
public class ShadowZAdInterstitial {
    @Implementation
    protected void nativeOnDismiss(int kind) {
        Engine.record("nativeOnDismiss", kind);
    }

    @Implementation
    protected void nativeOnPresent(int kind) {
        Engine.record("nativeOnPresent", kind);
    }

    @Implementation
    protected void nativeStaticShown() {
        Engine.record("nativeStaticShown");
    }

    @Implementation
    protected void nativeVideoShown(float percent) {
        Engine.record("nativeVideoShown", percent);
    }

    @Implementation
    protected void nativeResumeGameAfterShow(int kind) {
        Engine.record("nativeResumeGameAfterShow", kind);
    }
}
