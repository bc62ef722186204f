/*
 * Stand-in for the Facebook SDK 3, which these machines cannot reach. There is one active
 * session: opening it with login UI, or with the token it already holds, opens it with a token
 * and calls the callback; without either it stays as it is. closeAndClearTokenInformation closes
 * it and drops the token.
 */
package com.facebook;

import android.app.Activity;

import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    static Session active;
    private static int tokens = 0;

    private SessionState state = SessionState.CREATED;
    private String token;

    public static Session getActiveSession() {
        return active;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (allowLoginUI || active.token != null) {
            active.open(callback);
            return active;
        }
        return null;
    }

    public void openForRead(OpenRequest request) {
        open(request.callback);
    }

    private void open(StatusCallback callback) {
        if (token == null) {
            token = "token" + (++tokens);
        }
        state = SessionState.OPENED;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    public void closeAndClearTokenInformation() {
        token = null;
        state = SessionState.CLOSED;
    }

    public String getAccessToken() {
        return token;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }
}
