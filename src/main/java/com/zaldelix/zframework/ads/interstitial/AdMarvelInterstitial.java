/*
 * Base for SDK-backed interstitials that cache one received ad per instance and display it on
 * demand. init must run first: it builds the shared targeting params, the single SDK interstitial
 * object and one listener shared by all subclasses, whose setup methods register themselves on
 * that listener. requestNewAd clears the cached ad and asks the SDK on the UI thread, and the
 * listener stores each received ad in the instance it matches. On close, the listener rewards,
 * clears, re-requests and resumes the game for the instance that was last shown.
 */
package com.zaldelix.zframework.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.zaldelix.zframework.ZPreferences;
import com.zaldelix.zframework.utils.ZLog;

import java.util.HashMap;
import java.util.Map;

public abstract class AdMarvelInterstitial extends ZAdInterstitial {
    protected static final String TAG = "AdMarvelInterstitial";
    /**
     * Shared by all subclasses; its role fields tell it which instance each received ad belongs to
     * and which instance is currently displayed.
     */
    protected static AdMarvelInterstitialAdListenerImpl adMarvelListener;
    protected static AdMarvelInterstitialAds adMarvelInterstitialAds = null;
    /**
     * Built once in init and copied into each request's params, so per-request values are added
     * without changing it.
     */
    protected static Map<String, Object> defaultTargetParams = null;
    protected ZPreferences prefs;
    /**
     * Long.MAX_VALUE means no show is being timed; show stamps the current time, and the video
     * subclass measures elapsed time against it.
     */
    protected long videoLaunchTime = Long.MAX_VALUE;
    protected String siteId;
    protected GLSurfaceView view;
    /**
     * Null means no ad is ready; the listener sets it on receive, and it is cleared on each
     * request and on close.
     */
    protected InterstitialParams interParams;

    public static void init(Activity activity, GLSurfaceView view, ZPreferences prefs) {
        // When ads are disabled nothing is created, so the static SDK object, listener and default
        // params remain null.
        if (!prefs.getBooleanForKey("PREFS_AD_DISABLED")) {
            try {
                AdMarvelUtils.enableLogging("release".contains("debug"));

                // The interstitial session counter is reset to 0 on every init and is read into
                // each request.
                prefs.setIntForKey("ADMARVEL_SESSION_COUNTER_INTERSTITIAL", 0, true);

                defaultTargetParams = new HashMap<String, Object>();

                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // Only the last known network location is used; when there is none, both location
                // keys are left out of targeting.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    defaultTargetParams.put("LOCATION_OBJECT", location);
                    defaultTargetParams.put("GEOLOCATION", location.getLatitude() + "," + location.getLongitude());
                }

                defaultTargetParams.put("AGE", Integer.toString(prefs.getIntForKey("PREFS_USER_AGE")));
                // The purchase flag is sent as the text "1" or "0".
                defaultTargetParams.put("HAVE_BOUGHT", prefs.getBooleanForKey("FIRST_PURCHASE") ? "1" : "0");

                adMarvelListener = new AdMarvelInterstitialAdListenerImpl();

                AdMarvelInterstitialAds.setListener(adMarvelListener);
                AdMarvelInterstitialAds.setEnableClickRedirect(true);
                adMarvelInterstitialAds = new AdMarvelInterstitialAds(activity, 0, 7499117, 65280, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * By default the next ad is prefetched as soon as one closes; the daily gift subclass
     * overrides this to do nothing.
     */
    public void doRequestAfterShow() {
        this.requestNewAd();
    }

    @Override
    public void doResumeAfterShow() {
        // Posted with queueEvent so the native resume runs on the GL renderer thread rather than
        // on the caller's thread.
        this.view.queueEvent(new Runnable() { public void run() {
            nativeResumeGameAfterShow(kind);
        }});
    }

    // To override in derived classes
    public void doRewardAfterShow() {
    }

    @Override
    public boolean isAvailable() {
        return this.interParams != null;
    }

    @Override
    public boolean isAvailable(int mask) {
        // Example: a video instance (kind 2) with mask FULLSCREEN_AD_ANY (3) gives 2 & 3 = 2, so
        // it counts if an ad is cached; with mask DAILYGIFT (4) it gives 0.
        return (this.kind & mask) != 0 && this.interParams != null;
    }

    // To override in derived classes
    public void requestFailed() {
    }

    public void requestNewAd() {
        ZLog.d(TAG, "request new ad");

        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() { public void run() {
                try {
                    // Cleared first so the instance reports unavailable while the request is
                    // pending.
                    interParams = null;

                    String sessionId = Integer.toString(prefs.getIntForKey("GAME_SESSIONS_COUNT_"));
                    String sessionCounter = Integer.toString(prefs.getIntForKey("ADMARVEL_SESSION_COUNTER_INTERSTITIAL"));
                    // Concatenating with "" turns a null level into the text "null" instead of a
                    // null value.
                    String gameLevel = "" + prefs.getStringForKey("PREFS_LAST_LEVEL");

                    Map<String, Object> targetParams = new HashMap<String, Object>();

                    // Starts from a copy of the defaults, which requires init to have created
                    // them.
                    targetParams.putAll(defaultTargetParams);

                    targetParams.put("SESSION_ID", sessionId);
                    targetParams.put("SESSION_COUNTER", sessionCounter);
                    targetParams.put("GAME_LEVEL", gameLevel);

                    ZLog.d(TAG, targetParams.toString());
                    ZLog.d(TAG, "requested ad for siteId " + siteId);

                    adMarvelInterstitialAds.requestNewInterstitialAd(activity,
                            targetParams, "ADMARVEL_PARTNER_ID", siteId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
        }
    }

    protected void show() {
        this.activity.runOnUiThread(new Runnable() { public void run() {
            try {
                // Stamped before display so the video reward can measure viewing time, and reset
                // in the catch so a failed display is not timed.
                videoLaunchTime = System.currentTimeMillis();

                // Recorded on the shared listener so that onCloseInterstitialAd knows which
                // instance to reward and refill.
                adMarvelListener.currentBanner = AdMarvelInterstitial.this;
                adMarvelInterstitialAds.displayInterstitial(activity,
                        interParams.sdkAdNetwork,
                        interParams.publisherId, interParams.adMarvelAd);
            } catch (Exception e) {
                videoLaunchTime = Long.MAX_VALUE;
                e.printStackTrace();
            }
        }});
    }

    @Override
    public boolean show(int mask, boolean force) {
        if ((this.kind & mask) != 0) {
            if (this.interParams != null) {
                this.show();
                return true;
            }

            // The kind matches but nothing is cached: a request is started and false is returned,
            // so a later call can succeed once the ad arrives.
            this.requestNewAd();
        }

        return false;
    }

    @Override
    public boolean showSpecific(String specific, boolean force) {
        return false;
    }

    //region Inner Classes
    static class AdMarvelInterstitialAdListenerImpl implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener {
        private AdMarvelActivity adMarvelActivity;
        private AdMarvelVideoActivity adMarvelVideoActivity;

        public AdMarvelInterstitial currentBanner;
        public AdMarvelInterstitial videoBanner;
        public AdMarvelInterstitial dailygiftBanner;
        public AdMarvelInterstitial staticBanner;

        @Override
        public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity) {
            ZLog.d(TAG, "onAdmarvelVideoActivityLaunched");
            this.adMarvelVideoActivity = adMarvelVideoActivity;
        }

        @Override
        public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity) {
            ZLog.d(TAG, "onAdmarvelActivityLaunched");
            this.adMarvelActivity = adMarvelActivity;
        }

        @Override
        public void onClickInterstitialAd(String clickURL) {
            ZLog.d(TAG, "InterstitialClickUrl: " + clickURL);
        }

        @Override
        public void onCloseInterstitialAd() {
            ZLog.d(TAG, "onCloseInterstitialAd");
            try {
                // Only one of the two activities is finished per close, and the plain activity
                // takes precedence.
                if (this.adMarvelActivity != null) {
                    this.adMarvelActivity.finish();
                    adMarvelActivity = null;
                } else if (adMarvelVideoActivity != null) {
                    adMarvelVideoActivity.finish();
                    adMarvelVideoActivity = null;
                }

                if (this.currentBanner != null) {
                    // Order matters: the reward comes first while videoLaunchTime still holds the
                    // show time, then the used ad is dropped, the next one is requested and the
                    // game resumes.
                    this.currentBanner.doRewardAfterShow();
                    this.currentBanner.interParams = null;
                    this.currentBanner.doRequestAfterShow();
                    this.currentBanner.doResumeAfterShow();
                    this.currentBanner = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork adNetworkType, String networkId, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
            ZLog.w(TAG, "failed to receive interstitial " + adNetworkType + " with pubId " + networkId + "; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
            // Only the daily gift instance is told of failures, which lets it hide its loading
            // spinner.
            if (this.dailygiftBanner != null) this.dailygiftBanner.requestFailed();
        }

        @Override
        public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork adNetworkType, String networkId, AdMarvelAd ad) {
            ZLog.d(TAG, "interstitial received " + adNetworkType + " " + networkId + " " + ad);
            // Routing order: the video instance takes any ADCOLONY ad, or an ADMARVEL ad whose
            // network id ends with its siteId. Otherwise the daily gift instance takes ADMARVEL
            // ads ending with its siteId. Anything left goes to the static instance, so each
            // received ad fills at most one instance.
            if (
                    (this.videoBanner != null) && (
                            (adNetworkType == AdMarvelUtils.SDKAdNetwork.ADCOLONY) || (
                                    (adNetworkType == AdMarvelUtils.SDKAdNetwork.ADMARVEL) && (networkId != null) && networkId.endsWith(this.videoBanner.siteId)
                            )
                    )
            ) {
                this.videoBanner.interParams = new InterstitialParams(adNetworkType, networkId, ad);
            } else if (
                    (this.dailygiftBanner != null) &&
                            (adNetworkType == AdMarvelUtils.SDKAdNetwork.ADMARVEL) &&
                            (networkId != null) &&
                            networkId.endsWith(this.dailygiftBanner.siteId)
            ) {
                this.dailygiftBanner.interParams = new InterstitialParams(adNetworkType, networkId, ad);
                // Displays the ad immediately, since interParams is now non-null.
                this.dailygiftBanner.showSpecific(this.dailygiftBanner.name(), false);
            } else if (this.staticBanner != null) {
                this.staticBanner.interParams = new InterstitialParams(adNetworkType, networkId, ad);
            }
        }

        @Override
        public void onRequestInterstitialAd() {
            ZLog.d(TAG, "interstitial requested");
        }
    }

    /**
     * Immutable bundle of the network, publisher id and ad object that displayInterstitial needs
     * later.
     */
    static class InterstitialParams {
        public final AdMarvelUtils.SDKAdNetwork sdkAdNetwork;
        public final String publisherId;
        public final AdMarvelAd adMarvelAd;

        public InterstitialParams(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd) {
            this.sdkAdNetwork = sdkAdNetwork;
            this.publisherId = publisherId;
            this.adMarvelAd = adMarvelAd;
        }
    }
    //endregion
}
