/*
 * Stand-in for the Facebook SDK 3, which these machines cannot reach. The requests dialog
 * completes as soon as it is shown: with a "to" parameter (comma-separated ids) it answers a
 * request id and one "to[i]" key per id; without one it is cancelled.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(parameters, listener);
        }
    }

    private static int requests = 0;

    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Bundle parameters, OnCompleteListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        String to = parameters.getString("to");
        if (to == null) {
            listener.onComplete(null, new FacebookOperationCanceledException());
            return;
        }
        Bundle values = new Bundle();
        values.putString("request", "request" + (++requests));
        String[] ids = to.split(",");
        for (int i = 0; i < ids.length; i++) {
            values.putString("to[" + i + "]", ids[i].trim());
        }
        listener.onComplete(values, null);
    }
}
