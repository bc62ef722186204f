/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.player;

public final class PlayerClient {
    private AGSignedInListener listener;
    private boolean signedIn = false;

    public void setSignedInListener(AGSignedInListener listener) {
        this.listener = listener;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /** Called by the client's sign-in page. */
    public void signIn() {
        signedIn = true;
        if (listener != null) {
            listener.onSignedInStateChange(true);
        }
    }
}
