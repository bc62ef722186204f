/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements, Whispersync
}
