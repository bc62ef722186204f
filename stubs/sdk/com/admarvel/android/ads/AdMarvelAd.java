/* Stand-in for the AdMarvel ad SDK, which these machines cannot reach: one ad. */
package com.admarvel.android.ads;

public final class AdMarvelAd {
}
