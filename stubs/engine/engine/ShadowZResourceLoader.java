/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.ZResourceLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZResourceLoader.class)
public class ShadowZResourceLoader {
    @Implementation
    protected void nativeAsyncLoadFinished(byte[] content, int asyncrequest, int statusCode) {
        Engine.record("nativeAsyncLoadFinished", content, asyncrequest, statusCode);
    }
}
