/*
 * Sets up the ad SDK for the app's ad networks when ads are not turned off in preferences, and
 * tears it down when the host lifecycle ends. The constructor makes every decision: it records in
 * static flags whether ads are disabled and whether SDK initialization succeeded. zOnDestroy reads
 * both flags to decide whether to uninitialize. Because the flags are static, every instance
 * shares them, and the static getters expose them.
 */
package com.zaldelix.zframework.ads;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.ZPreferences;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelLifecycle implements ZLifecycle {
    /**
     * Set only after initialize returns without throwing, so it stays false when ads are disabled
     * or when initialization fails.
     */
    private static boolean isInitialized = false;

    private static boolean isDisabled = false;
    /**
     * Both fields stay null when ads are disabled, since only the else branch assigns them.
     */
    private Activity activity;
    private Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds;

    //region public static
    public static boolean isDisabled() {
        return isDisabled;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }
    //endregion

    public AdMarvelLifecycle(Activity activity, ZPreferences preferences) {
        if (preferences.getBooleanForKey("PREFS_AD_DISABLED")) {
            isDisabled = true;
        } else {
            this.activity = activity;
            this.publisherIds = new HashMap<>();

            final String inmobiAppId = "";
            final String heyzapPublisherId = "";
            final String adcolonyVideoZoneIdTablet = "ADCOLONY_VIDEO_ZONE_ID_TABLET";
            final String adcolonyVideoZoneIdMobile = "ADCOLONY_VIDEO_ZONE_ID_MOBILE";
            final String adcolonyDailyGiftAppTablet = "ADCOLONY_APP_ID_TABLET";
            final String adcolonyDailyGiftAppMobile = "ADCOLONY_APP_ID_MOBILE";

            // A network is put in the map only when its id is non-empty, so the SDK is told only
            // about networks that have an id.
            if (inmobiAppId.length() > 0) this.publisherIds.put(AdMarvelUtils.SDKAdNetwork.INMOBI, inmobiAppId);
            if (heyzapPublisherId.length() > 0) this.publisherIds.put(AdMarvelUtils.SDKAdNetwork.HEYZAP, heyzapPublisherId);

            if (adcolonyVideoZoneIdTablet.length() > 0 && adcolonyVideoZoneIdMobile.length() > 0 &&
                    adcolonyDailyGiftAppTablet.length() > 0 && adcolonyDailyGiftAppMobile.length() > 0) {
                // AdColony needs all four ids present; the device type then picks either the
                // tablet pair or the mobile pair.
                boolean isTablet = AdMarvelUtils.isTabletDevice(activity);

                String videoZone = isTablet ? adcolonyVideoZoneIdTablet :
                        adcolonyVideoZoneIdMobile;
                String dailygiftApp = isTablet ? adcolonyDailyGiftAppTablet :
                        adcolonyDailyGiftAppMobile;

                // AdColony gets one combined id, e.g. on a tablet
                // "2.0|ADCOLONY_APP_ID_TABLET|ADCOLONY_VIDEO_ZONE_ID_TABLET".
                String pubId = "2.0|" + dailygiftApp + "|" + videoZone;
                this.publisherIds.put(AdMarvelUtils.SDKAdNetwork.ADCOLONY, pubId);
            }

            // A failure is printed and swallowed, leaving isInitialized false so that zOnDestroy
            // skips uninitialize.
            try {
                AdMarvelUtils.initialize(activity, this.publisherIds);
                isInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //region ZLifecycle
    @Override
    public void zOnDestroy() {
        if (!AdMarvelLifecycle.isDisabled && AdMarvelLifecycle.isInitialized)
            AdMarvelUtils.uninitialize(activity);
    }

    @Override
    public void zOnPause() {

    }

    @Override
    public void zOnResume() {

    }
    //endregion
}
