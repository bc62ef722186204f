/*
 * A static fullscreen interstitial. Setup registers it as the listener's fallback target for
 * received ads and requests one right away, and each close reports the show to native code on the
 * GL thread.
 */
package com.zaldelix.zframework.ads.interstitial;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zaldelix.zframework.ZPreferences;

public class AdMarvelStaticInterstitial extends AdMarvelInterstitial {
    public AdMarvelStaticInterstitial(Activity activity, GLSurfaceView view,
                                      ZPreferences prefs) {
        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
    }

    @Override
    public void doRewardAfterShow() {
        // Run through queueEvent so that nativeStaticShown executes on the GL thread.
        this.view.queueEvent(new Runnable() {
            public void run() {
                nativeStaticShown();
            }
        });
    }

    @Override
    public String name() {
        return "admarvel_static";
    }

    @Override
    public void setup() {
        this.kind = FULLSCREEN_AD_INTERSTITIAL;
        if (AdMarvelUtils.isTabletDevice(this.activity)) {
            this.siteId = "";
        } else {
            this.siteId = "";
        }
        // Becomes the target for any received ad that neither the video nor the daily gift
        // instance claims.
        this.adMarvelListener.staticBanner = this;
        this.requestNewAd();
    }
}
