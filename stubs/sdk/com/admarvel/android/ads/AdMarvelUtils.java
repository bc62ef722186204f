/*
 * Stand-in for the AdMarvel ad SDK, which these machines cannot reach: it keeps whether it was
 * initialized and tells tablets from their smallest screen width.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class AdMarvelUtils {
    public enum SDKAdNetwork { ADMARVEL, ADCOLONY, HEYZAP, INMOBI }

    /** Why a request failed; the stand-in answers every request, so it names no reason. */
    public enum ErrorReason { }

    /** True between initialize and uninitialize. */
    public static boolean initialized = false;

    private AdMarvelUtils() {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
        initialized = true;
    }

    public static void uninitialize(Activity activity) {
        initialized = false;
    }

    public static boolean isTabletDevice(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
