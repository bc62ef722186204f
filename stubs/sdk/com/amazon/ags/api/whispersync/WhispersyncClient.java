/* Stand-in for Amazon GameCircle, which these machines cannot reach. */
package com.amazon.ags.api.whispersync;

public final class WhispersyncClient {
    public GameDataMap getGameData() {
        return new GameDataMap();
    }
}
