/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
    void onComplete(T result);
}
