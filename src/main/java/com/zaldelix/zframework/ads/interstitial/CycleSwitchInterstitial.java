/*
 * A composite that holds several interstitials and forwards each query to them. Availability is
 * true if any child is available, setup runs every child in list order, and show tries children
 * until one succeeds. The map-based show rotates its starting child after each success, while the
 * flag-based show and both showSpecific variants always scan in list order.
 */
package com.zaldelix.zframework.ads.interstitial;

import java.util.ArrayList;
import java.util.Map;

public class CycleSwitchInterstitial extends ZAdInterstitial {

    public ArrayList<ZAdInterstitial> ads = new ArrayList<ZAdInterstitial>();
    /**
     * Index of the child after the last map-based success; it may equal the size, which the modulo
     * in show wraps.
     */
    public int last = 0;

    public void add(ZAdInterstitial zAd) {
        this.ads.add(zAd);
    }

    @Override
    public boolean isAvailable() {
        int count = this.ads.size();

        for (int i = 0; i < count; i++) {
            if (this.ads.get(i).isAvailable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAvailable(int mask) {
        int count = this.ads.size();

        for (int i = 0; i < count; i++) {
            if (this.ads.get(i).isAvailable(mask)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String name() {
        return "CycleSwitcher";
    }

    @Override
    public boolean removeInterstitial(String name) {
        // Removes only the first child whose name matches case-insensitively; returning right
        // after the removal stops the iteration over the changed list.
        for (ZAdInterstitial zad : this.ads) {
            if (zad.name().equalsIgnoreCase(name)) {
                this.ads.remove(zad);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setup() {
        int count = this.ads.size();
        for (int i = 0; i < count; i++) {
            this.ads.get(i).setup();
        }
    }

    @Override
    public boolean show(int mask, Map<String, String> siteIds) {
        // With no children, count is 0, the loop is skipped and false is returned.
        int count = this.ads.size();

        for (int o = 0; o < count; o++) {
            // Round robin starting at last, which is the child after the last one that succeeded.
            // For example, with 3 ads and last=1, the order is 1, 2, 0. The modulo keeps the index
            // in range if ads were removed.
            int i = (this.last + o) % count;
            if (this.ads.get(i).show(mask, siteIds)) {
                this.last = i + 1;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean show(int mask, boolean force) {
        // There is no rotation here: the first child in list order that accepts wins.
        for (ZAdInterstitial ad : this.ads) {
            if (ad.show(mask, force)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean showSpecific(String specific, Map<String, String> siteIds) {
        // Names are tried in the given priority order. For example, "admarvel_video,
        // admarvel_static" tries the video child first, and trim removes the space after the
        // comma.
        String[] cases = specific.split(",");
        for (String cas : cases) {
            for (ZAdInterstitial v : this.ads) {
                // The name is matched here, then the child is shown for any fullscreen kind.
                if (v.name().equalsIgnoreCase(cas.trim()) && v.show(FULLSCREEN_AD_ANY, siteIds)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean showSpecific(String specific, boolean force) {
        String[] cases = specific.split(",");
        for (String cas : cases) {
            for (ZAdInterstitial v : this.ads) {
                // Here each child decides for itself whether the name is its own.
                if (v.showSpecific(cas.trim(), force)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int size() {
        return this.ads.size();
    }
}
