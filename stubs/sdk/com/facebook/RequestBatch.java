/* Stand-in for the Facebook SDK 3, which these machines cannot reach. */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs its requests in order, each answering its own callback, then tells the batch callbacks.
 */
public class RequestBatch {
    public interface Callback {
        void onBatchCompleted(RequestBatch batch);
    }

    private final List<Request> requests;
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public RequestBatch(Request... requests) {
        this.requests = Arrays.asList(requests);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void executeAsync() {
        for (Request request : requests) {
            request.executeAsync();
        }
        for (Callback callback : callbacks) {
            callback.onBatchCompleted(this);
        }
    }
}
