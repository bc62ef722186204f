/*
 * Launches the app's launcher activity and reports what it set up. It resolves the launch intent
 * from the package manager and runs the activity through setup. It prints the view tree and, for
 * each public static String key on ZView, the service the view's jniManager holds for it. It then
 * pauses, stops and destroys the activity and waits for the matching engine calls. The only
 * assertion is that 19 keys have a service.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app's launcher activity under Robolectric as Android would, prints what
 * it shows and what the engine heard, then closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        // Clears the recorded engine calls so the printed lists hold only this launch.
        Engine.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws at once if the launch target is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and becoming visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        ZActivity activity = (ZActivity) controller.get();

        System.out.println("Screen:");
        print(activity.findViewById(android.R.id.content), "  ");

        System.out.println("Engine keys:");
        List<String> registered = new ArrayList<String>();
        for (Field field : ZView.class.getDeclaredFields()) {
            // Only public static String fields count as keys; field.get(null) can read them
            // because they are static.
            if (Modifier.isStatic(field.getModifiers()) && Modifier.isPublic(field.getModifiers()) && field.getType() == String.class) {
                String key = (String) field.get(null);
                Object service = activity.view.jniManager.get(key);
                System.out.println("  " + key + " -> " + (service == null ? "(none)" : service.getClass().getName()));
                if (service != null) {
                    registered.add(key);
                }
            }
        }
        // Waits for the resume call so the printed list includes it.
        Engine.await("nativeOnResume");
        System.out.println("Engine calls so far:");
        for (String call : Engine.calls()) {
            System.out.println("  " + call);
        }

        controller.pause().stop().destroy();
        Engine.await("nativeOnPause");
        Engine.await("nativeOnDestroy");
        System.out.println("Engine calls after pause, stop and destroy: " + Engine.calls());
        assertEquals(19, registered.size());
    }

    private static void print(View view, String indent) {
        // The view tree is printed depth first, two more spaces per level, with the id only when
        // one is set.
        System.out.println(indent + view.getClass().getName() + (view.getId() == View.NO_ID ? "" : " #" + view.getId()));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
