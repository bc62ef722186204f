/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api;

/**
 * Why the service is not ready. The stand-in is always ready, so it names no reason.
 */
public enum AmazonGamesStatus {
}
