/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.whispersync;

/**
 * The synced game data; the stand-in's map is empty.
 */
public final class GameDataMap {
}
