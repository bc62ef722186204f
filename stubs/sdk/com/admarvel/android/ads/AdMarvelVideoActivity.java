/* Stand-in for the AdMarvel ad SDK, which these machines cannot reach. */
package com.admarvel.android.ads;

import android.app.Activity;

/**
 * The SDK's video ad screen; the stand-in shows every ad in AdMarvelActivity instead.
 */
public class AdMarvelVideoActivity extends Activity {
}
