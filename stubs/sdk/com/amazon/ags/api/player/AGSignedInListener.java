/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.player;

public interface AGSignedInListener {
    void onSignedInStateChange(boolean isSignedIn);
}
