/*
 * A daily gift interstitial that is shown only on request by name. With no ad cached it shows a
 * blocking spinner and asks for one, and the shared listener calls showSpecific again once the ad
 * arrives so that it is displayed. The spinner is hidden when the request fails or when the ad
 * closes, and no follow-up ad is fetched after a show.
 */
package com.zaldelix.zframework.ads.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zaldelix.zframework.ZPreferences;

public class AdMarvelDailyGiftInterstitial extends AdMarvelInterstitial {
    protected static String LOADING = "Loading...";
    /**
     * Touched only inside UI-thread runnables; null means no dialog is on screen.
     */
    protected ProgressDialog progress = null;

    public AdMarvelDailyGiftInterstitial(Activity activity, GLSurfaceView view,
                                         ZPreferences prefs) {
        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
    }

    protected static ProgressDialog buildProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so back cannot dismiss it; it goes away only through hideProgress.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void doRequestAfterShow() {
        // No new ad is requested automatically after show
    }

    @Override
    public void doResumeAfterShow() {
        // The spinner is hidden before the game resumes, so it does not stay over the game.
        this.hideProgress();
        super.doResumeAfterShow();
    }

    protected void hideProgress() {
        this.activity.runOnUiThread(new Runnable() { public void run() {
            // The null check makes extra calls harmless, for example a failure arriving after the
            // dialog was already dismissed.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        }});
    }

    @Override
    public String name() {
        return "admarvel_dailygift";
    }

    @Override
    public void requestFailed() {
        this.hideProgress();
    }

    @Override
    public void setup() {
        this.kind = DAILYGIFT;
        if (AdMarvelUtils.isTabletDevice(this.activity)) {
            this.siteId = "";
        } else {
            this.siteId = "";
        }
        // Registers with the shared listener, so received ADMARVEL ads whose network id ends with
        // this siteId are routed here and displayed at once.
        this.adMarvelListener.dailygiftBanner = this;
    }

    @Override
    public boolean show(int mask, boolean force) {
        // Always refuses mask-based showing, so this ad appears only through showSpecific.
        return false;
    }

    protected void showProgress() {
        this.activity.runOnUiThread(new Runnable() { public void run() {
            // The null check keeps repeated calls from stacking several dialogs.
            if (progress == null) {
                progress = buildProgressDialog(activity, LOADING);
                progress.show();
            }
        }});
    }

    @Override
    public boolean showSpecific(String specific, boolean force) {
        if (!this.name().equalsIgnoreCase(specific)) {
            return false;
        }

        if (this.interParams == null) {
            // request new ad in progress dialog
            this.showProgress();
            this.requestNewAd();
        } else {
            this.show();
        }

        return true;
    }
}
