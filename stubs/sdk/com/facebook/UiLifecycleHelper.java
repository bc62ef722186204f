/*
 * Stand-in for the Facebook SDK 3, which these machines cannot reach. onCreate makes a new active
 * session; onResume reports that session's state to the callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.active = new Session();
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        callback.call(session, session.getState(), null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
