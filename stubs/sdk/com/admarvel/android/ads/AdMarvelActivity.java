/*
 * Stand-in for the AdMarvel ad SDK, which these machines cannot reach: a blank ad screen that
 * reports itself launched, and reports the ad closed when it is backed out of.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdMarvelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdMarvelInterstitialAds.listener.onAdmarvelActivityLaunched(this);
    }

    @Override
    public void onBackPressed() {
        AdMarvelInterstitialAds.listener.onCloseInterstitialAd();
    }
}
