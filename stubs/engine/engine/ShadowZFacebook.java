/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import com.zaldelix.zframework.socialgamingnetwork.ZFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Iterator;

@Implements(ZFacebook.class)
public class ShadowZFacebook {
    @Implementation
    protected void friendsListLoaded(Iterator<?> friends) {
        Engine.record("friendsListLoaded", friends);
    }

    @Implementation
    protected void inviteError() {
        Engine.record("inviteError");
    }

    @Implementation
    protected void inviteSent(String[] to) {
        Engine.record("inviteSent", (Object) to);
    }

    @Implementation
    protected void onLoggedIn(String token) {
        Engine.record("onLoggedIn", token);
    }

    @Implementation
    protected void onLoggedOut() {
        Engine.record("onLoggedOut");
    }

    @Implementation
    protected void userDataLoaded(String uid, String name) {
        Engine.record("userDataLoaded", uid, name);
    }

    @Implementation
    protected void userInfoLoaded(String uid, String name, String birthday, String gender) {
        Engine.record("userInfoLoaded", uid, name, birthday, gender);
    }
}
