/*
 * Stand-in for the AdMarvel ad SDK, which these machines cannot reach. Every request is answered
 * at once with an ad whose network id is the site id asked for; display opens AdMarvelActivity.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class AdMarvelInterstitialAds {
    public interface AdMarvelInterstitialAdListener {
        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity);

        void onAdmarvelActivityLaunched(AdMarvelActivity activity);

        void onClickInterstitialAd(String clickURL);

        void onCloseInterstitialAd();

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String networkId, int errorCode, AdMarvelUtils.ErrorReason reason);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String networkId, AdMarvelAd ad);

        void onRequestInterstitialAd();
    }

    static AdMarvelInterstitialAdListener listener;

    public AdMarvelInterstitialAds(Activity activity, int backgroundColor, int borderColor, int textColor, int textSize) {
    }

    public static void setListener(AdMarvelInterstitialAdListener adListener) {
        listener = adListener;
    }

    public static void setEnableClickRedirect(boolean enable) {
    }

    public void requestNewInterstitialAd(Activity activity, Map<String, Object> targetParams, String partnerId, String siteId) {
        listener.onRequestInterstitialAd();
        // Answers inside the request call, always with an ad and never with a failure, whereas the
        // real SDK fetches the ad over the network and reports later.
        listener.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, siteId, new AdMarvelAd());
    }

    public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad) {
        activity.startActivity(new Intent(activity, AdMarvelActivity.class));
    }
}
