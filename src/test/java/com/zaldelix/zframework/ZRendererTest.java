/*
 * Robolectric tests showing that touches and accelerometer readings given to ZView are queued.
 * They reach the engine only when ZRenderer draws a frame, after the surface and view-created
 * calls. The touch helper builds MotionEvents with several pointers. TouchSequence is tested on
 * its own for how it orders and merges one pointer's events between frames.
 * canonicalOrientationToScreenOrientation is checked for each of the four display rotations.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.Surface;

import com.zaldelix.zframework.ZRenderer.TouchSequence;
import com.zaldelix.zframework.ZRenderer.TouchSequence.TouchType;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZRendererTest extends LaunchedTest {

    /** A touch event whose pointers have the ids 0, 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer count is half the coordinates; with an odd count the last value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0 and both
        // precisions are 1, so only the action and the pointers vary between events.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesAndAccelerometerReachTheEngineOnTheNextFrame() throws Exception {
        ZView view = activity.view;
        ZRenderer renderer = view.renderer;
        // Calls recorded during launch are dropped so the list below starts with this test's
        // calls.
        Engine.clear();

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22));
        // ACTION_POINTER_INDEX_SHIFT is 8, so this is 256, which marks pointer index 1 as the one
        // going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 12, 22, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 12, 22, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 22));
        // The reading {1, 2, 3} under ROTATION_90 becomes (-2, -1, 3), the same as row 1 in the
        // rotation test.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        activity.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {1, 2, 3}).build());

        // Nothing above reaches the engine until a frame is drawn. Then the queued touches and
        // accelerometer follow the surface calls and the single view-created call.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        List<String> calls = Engine.calls();
        // The last two numbers are the pointer id and a type: 0 down, 1 move, 2 up, 3 cancel.
        // Pointer 0's two moves arrive as one at their last position (12, 22), and pointer 0's
        // touches all come before pointer 1's rather than in dispatch order.
        assertEquals(Arrays.asList("nativeSurfaceCreated()", "nativeSurfaceChanged(800, 480)",
                "nativeViewCreated(" + view.jniManager + ")",
                "nativePassTouch(10.0, 20.0, 0, 0)", "nativePassTouch(12.0, 22.0, 0, 1)",
                "nativePassTouch(12.0, 22.0, 0, 3)", "nativePassTouch(30.0, 40.0, 1, 0)",
                "nativePassTouch(30.0, 40.0, 1, 2)", "nativePassAccelerometer(-2.0, -1.0, 3.0)"),
                calls.subList(0, calls.size() - 1));
        // The draw call's arguments vary, so it is left out of the list above and only its name is
        // checked.
        assertTrue(calls.get(calls.size() - 1).startsWith("nativeDrawFrame("));

        // clearTouchQueue cancels the touch that is down, and only that one.
        Engine.clear();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6));
        renderer.onDrawFrame(null);
        // The first frame already passed the DOWN, so clearing the queue makes the next frame pass
        // a cancel for pointer 0 at -1000000, -1000000.
        renderer.clearTouchQueue();
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("nativePassTouch(5.0, 6.0, 0, 0)",
                "nativePassTouch(-1000000.0, -1000000.0, 0, 3)"), calls("nativePassTouch"));
        // Neither of these frames repeats the view-created call, so it is not sent on every frame.
        assertFalse(Engine.calls().toString().contains("nativeViewCreated"));
    }

    @Test
    public void touchSequenceKeepsDownMovesThenUpAndCollapsesMovesWithinAFrame() {
        TouchSequence sequence = new TouchSequence();
        // After a cancel, with no DOWN, the MOVE and UP that follow are dropped and the sequence
        // stays empty.
        sequence.cancel();
        sequence.addTouchInfo(TouchType.MOVE, 1, 1);
        sequence.addTouchInfo(TouchType.UP, 1, 1);
        assertFalse(sequence.hasTouches());

        sequence.addTouchInfo(TouchType.DOWN, 1, 1);
        sequence.addTouchInfo(TouchType.DOWN, 2, 2);
        sequence.addTouchInfo(TouchType.MOVE, 3, 3);
        // The list after the colon holds one DOWN before the MOVE although two DOWNs were added.
        assertEquals("UP:DOWN->MOVE->", sequence.toString());
        sequence.getTouchesAndClear();

        // The pointer stays down after getTouchesAndClear, so this MOVE is kept without a new
        // DOWN.
        sequence.addTouchInfo(TouchType.MOVE, 4, 4);
        sequence.addTouchInfo(TouchType.MOVE, 5, 5);
        sequence.addTouchInfo(TouchType.UP, 6, 6);
        sequence.addTouchInfo(TouchType.MOVE, 7, 7);
        // The two moves merge into one; the MOVE added after the UP is dropped.
        assertEquals("MOVE:MOVE->UP->", sequence.toString());
        // The merged move keeps the later position, 5 rather than 4.
        assertEquals(5, sequence.getTouchesAndClear().get(0).x, 0);
    }

    @Test
    public void accelerometerIsMappedForEachRotation() {
        // Rows follow rotations 0 to 3: rotation 0 negates y, giving (1, -2, 3); rotation 1 swaps
        // and negates x and y, giving (-2, -1, 3). z stays 3 in each row.
        float[][] expected = { {1, -2, 3}, {-2, -1, 3}, {-1, 2, 3}, {2, 1, 3} };
        for (int rotation = 0; rotation < 4; rotation++) {
            float[] result = new float[3];
            ZRenderer.canonicalOrientationToScreenOrientation(rotation, new float[] {1, 2, 3}, result);
            assertArrayEquals(expected[rotation], result, 0);
        }
    }
}
