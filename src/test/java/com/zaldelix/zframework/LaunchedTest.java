package com.zaldelix.zframework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.facebook.Request;

import engine.Engine;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Empties the stand-ins' stores, launches ZActivity as Android would and waits until the engine
 * has resumed.
 */
abstract class LaunchedTest {
    ActivityController<ZActivity> controller;
    ZActivity activity;

    @Before
    public void launch() throws Exception {
        Engine.clear();
        Engine.refuseText = false;
        PurchasingService.catalogue.clear();
        PurchasingService.paid.clear();
        PurchasingService.fulfilled.clear();
        Request.graph.clear();
        Request.friends.clear();
        controller = Robolectric.buildActivity(ZActivity.class).setup();
        activity = controller.get();
        Engine.await("nativeOnResume");
    }

    @SuppressWarnings("unchecked")
    <T> T service(String key) {
        return (T) activity.view.jniManager.get(key);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine calls so far that start with prefix. */
    static List<String> calls(String prefix) {
        List<String> calls = new ArrayList<String>();
        for (String call : Engine.calls()) {
            if (call.startsWith(prefix)) {
                calls.add(call);
            }
        }
        return calls;
    }

    static int count(String call) {
        int n = 0;
        for (String c : Engine.calls()) {
            n += c.equals(call) ? 1 : 0;
        }
        return n;
    }

    /** Waits up to five seconds for the GL thread to have made that call n times. */
    static void awaitCount(String call, int n) throws InterruptedException {
        for (int i = 0; i < 500 && count(call) < n; i++) {
            Thread.sleep(10);
        }
        org.junit.Assert.assertEquals(call + " in " + Engine.calls(), n, count(call));
    }
}
