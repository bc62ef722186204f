/*
 * A video interstitial whose first request is delayed ten seconds after setup and whose reward
 * depends on how long the video stayed open.
 */
package com.zaldelix.zframework.ads.interstitial;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zaldelix.zframework.ZPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class AdMarvelVideoInterstitial extends AdMarvelInterstitial {
    private static final long MIN_VIDEO_TIME = 7000; // 7 seconds
    private static final long REQUEST_DELAY = 10000; // 10 seconds

    public AdMarvelVideoInterstitial(Activity activity, GLSurfaceView view,
                                     ZPreferences prefs) {
        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
    }

    @Override
    public void doRewardAfterShow() {
        // The reward is all or nothing. A close 8000 ms after launch gives dt 8000 > 7000 and
        // percent 100, while a close after 5000 ms gives 0. If no launch time was stamped, dt is
        // negative and the result is 0.
        long dt = System.currentTimeMillis() - this.videoLaunchTime;
        final float percent = dt > MIN_VIDEO_TIME ? 100.0f : 0.0f;

        // Reset so that a later close without a new show cannot be rewarded from the old stamp.
        this.videoLaunchTime = Long.MAX_VALUE;

        this.view.queueEvent(new Runnable() {
            public void run() {
                nativeVideoShown(percent);
            }
        });
    }

    @Override
    public String name() {
        return "admarvel_video";
    }

    @Override
    public void setup() {
        this.kind = FULLSCREEN_AD_VIDEO;
        if (AdMarvelUtils.isTabletDevice(this.activity)) {
            this.siteId = "ADMARVEL_VIDEO_SITE_ID_TABLET";
        } else {
            this.siteId = "ADMARVEL_VIDEO_SITE_ID_PHONE";
        }
        this.adMarvelListener.videoBanner = this;
        final Timer timer = new Timer();
        // The first ad request is delayed
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the timer's thread after this single run;
                // requestNewAd then posts its work to the UI thread.
                timer.cancel();
                requestNewAd();
            }
        }, REQUEST_DELAY);
    }
}
