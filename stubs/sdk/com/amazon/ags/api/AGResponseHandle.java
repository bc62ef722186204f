/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api;

/**
 * The answer to a request; the stand-in has it at once and hands it to the callback when set.
 */
public final class AGResponseHandle<T> {
    private final T result;

    public AGResponseHandle(T result) {
        this.result = result;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(result);
    }
}
