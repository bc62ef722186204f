/*
 * Stand-in for Amazon's DRM, whose licence server these machines cannot reach. It is a licence
 * check that always refuses: onCreate with the check on finishes the activity.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

public final class Kiwi {
    private Kiwi() {
    }

    public static void onCreate(Activity activity, boolean checkLicense) {
        if (checkLicense) {
            activity.finish();
        }
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static Dialog onCreateDialog(Activity activity, int id) {
        return null;
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
