/*
 * Robolectric tests that drive a launched ZActivity through focus changes, the menu key, state
 * saving, activity results, a stop and a back press, and check that each reaches the engine as a
 * call recorded by the shadows in Engine. Engine.await blocks for up to five seconds until a call
 * with the given prefix has been recorded, because the engine calls are made on the GL thread.
 * Where one call name recurs, the tests check a count of calls instead. The activity and
 * controller come from LaunchedTest. The tests reach straight into ZView fields such as its
 * listener list and JNI manager.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaldelix.zframework.utils.ZLog;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ZActivityTest extends LaunchedTest {

    @Test
    public void lifecycleReachesEngineAndServices() throws Exception {
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        // The second test shows one nativeOnResume() is already recorded after launch, so
        // regaining focus here must raise the count to 2.
        awaitCount("nativeOnResume()", 2);

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // There is no assert because Engine.await itself throws an AssertionError if the call
        // never arrives.
        Engine.await("nativeMenuPressed()");

        Bundle state = new Bundle();
        state.putString("level", "castle");
        controller.saveInstanceState(state);
        // The recorded call text must carry the bundle's key and value, so the saved state reaches
        // the engine with its contents.
        assertTrue(Engine.await("nativeSaveState(").contains("level=castle"));
        activity.onRestoreInstanceState(state);
        assertTrue(Engine.await("nativeRestoreState(").contains("level=castle"));

        // Logging is switched on only around this call, so the ZFacebook log line reaches
        // ShadowLog; it is switched off again before the check.
        ZLog.setEnabled(true);
        activity.onActivityResult(64206, 0, new Intent());
        ZLog.setEnabled(false);
        assertTrue(ShadowLog.getLogsForTag("ZFacebook").stream().anyMatch(log -> log.msg.equals("onActivityResult")));

        // Stopping waits for the preferences' pending writes.
        ZPreferences prefs = ReflectionHelpers.getField(activity.view, "prefs");
        ThreadPoolExecutor exe = ReflectionHelpers.getField(prefs, "exe");
        final AtomicBoolean written = new AtomicBoolean();
        // The task sleeps 300 ms before setting the flag, so the flag can only be true at the
        // check below if stopping waited for the executor.
        exe.execute(new Runnable() {
            public void run() {
                try {
                    // An interrupt is ignored here, and the flag is still set afterwards.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                written.set(true);
            }
        });
        controller.pause().stop();
        assertTrue(written.get());
        controller.start().resume();

        activity.onBackPressed();
        Engine.await("nativeBackPressed()");
        // Finishing can lag behind the engine's back-press call, so this polls every 10 ms for at
        // most 500 rounds, about the same five seconds Engine.await allows.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutWindowFocusResumeWaitsForFocus() throws Exception {
        activity.onWindowFocusChanged(false);
        controller.pause().resume();
        Engine.await("nativeOnPause()");
        // This is a fixed delay, so it only catches a resume that would have been recorded within
        // 100 ms of the pause.
        Thread.sleep(100);
        assertEquals(1, count("nativeOnResume()"));
        activity.onWindowFocusChanged(true);
        awaitCount("nativeOnResume()", 2);
    }

    @Test
    public void firstListenerThatConsumesAResultEndsTheChain() {
        final int[] asked = new int[2];
        // The listener is inserted at index 0 so it is asked first, and it returns true to claim
        // the result.
        activity.view.onActivityResultListeners.add(0, new ZOnActivityResultListener() {
            public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
                asked[0]++;
                return true;
            }
        });
        activity.view.onActivityResultListeners.add(new ZOnActivityResultListener() {
            public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
                asked[1]++;
                return false;
            }
        });
        activity.onActivityResult(1, 0, null);
        assertEquals(1, asked[0]);
        // The later listener is never asked, because the first one returned true.
        assertEquals(0, asked[1]);
    }

    @Test
    public void eventIsReadOnceThroughTheDispatcher() {
        ZEventDispatcher dispatcher = (ZEventDispatcher) activity.view.jniManager.get(ZView.EventDispatcherJNIKey);
        activity.view.addEvent(7);
        // Passing false reads 7 without removing it, so the call with true still gets 7; once the
        // queue is empty it gives 0.
        assertEquals(7, dispatcher.getNextEvent(false));
        assertEquals(7, dispatcher.getNextEvent(true));
        assertEquals(0, dispatcher.getNextEvent(true));
    }
}
