/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.html5.overlay;

/**
 * The service's pop-ups; the stand-in shows none, so disabling them has nothing to do.
 */
public enum PopUpPrefs {
    INSTANCE;

    public void disable() {
    }
}
