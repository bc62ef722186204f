/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import android.os.Bundle;

import com.zaldelix.zframework.ZJNIManager;
import com.zaldelix.zframework.ZRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZRenderer.class)
public class ShadowZRenderer {
    @Implementation
    protected void nativeDrawFrame(long dt) {
        Engine.record("nativeDrawFrame", dt);
    }

    @Implementation
    protected void nativePassAccelerometer(float x, float y, float z) {
        Engine.record("nativePassAccelerometer", x, y, z);
    }

    @Implementation
    protected void nativePassTouch(float x, float y, int pid, int typeid) {
        Engine.record("nativePassTouch", x, y, pid, typeid);
    }

    @Implementation
    protected void nativeSurfaceChanged(long width, long height) {
        Engine.record("nativeSurfaceChanged", width, height);
    }

    @Implementation
    protected void nativeSurfaceCreated() {
        Engine.record("nativeSurfaceCreated");
    }

    @Implementation
    protected void nativeViewCreated(ZJNIManager manager) {
        Engine.record("nativeViewCreated", manager);
    }

    /** The engine handles no back key. */
    @Implementation
    protected boolean nativeBackPressed() {
        Engine.record("nativeBackPressed");
        return false;
    }

    @Implementation
    protected void nativeEmulateResolution(int width, int height) {
        Engine.record("nativeEmulateResolution", width, height);
    }

    /** The engine handles no menu key. */
    @Implementation
    protected boolean nativeMenuPressed() {
        Engine.record("nativeMenuPressed");
        return false;
    }

    @Implementation
    protected void nativeOnDestroy() {
        Engine.record("nativeOnDestroy");
    }

    @Implementation
    protected void nativeOnPause() {
        Engine.record("nativeOnPause");
    }

    @Implementation
    protected void nativeOnResume() {
        Engine.record("nativeOnResume");
    }

    @Implementation
    protected void nativeProfile(boolean profile) {
        Engine.record("nativeProfile", profile);
    }

    @Implementation
    protected void nativeResetEmulatedResolution() {
        Engine.record("nativeResetEmulatedResolution");
    }

    @Implementation
    protected void nativeRestoreState(Bundle state) {
        Engine.record("nativeRestoreState", state);
    }

    @Implementation
    protected void nativeSaveState(Bundle state) {
        Engine.record("nativeSaveState", state);
    }
}
