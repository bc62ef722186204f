/*
 * Bridges the Facebook Android SDK session to native code: public methods are called from the
 * game, do SDK work on the activity's UI thread through runOnUiThread, and deliver results by
 * queueing calls to the native methods on the GLSurfaceView's render thread. Login goes through
 * masterLogin. Its status callback reaches masterCallback, which sends the access token and, when
 * userInfoRequired is set, fetches the profile and friends list in one batch. userInfoRequired and
 * helperLoggedInCallbackRequired are shared between the entry points and the SDK callbacks, and
 * they decide what masterCallback reports. The zOn* lifecycle methods and onActivityResult must be
 * forwarded from the host activity so the UiLifecycleHelper can track the session.
 */
package com.zaldelix.zframework.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.zaldelix.zbuild.ZBuildConfig;
import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.ZOnActivityResultListener;
import com.zaldelix.zframework.utils.ZLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZFacebook implements ZLifecycle, ZOnActivityResultListener {
  protected final Activity activity;
  /**
   * Render-thread target: every native callback except onLoggedOut is delivered through
   * view.queueEvent, so it runs on the GL thread rather than the UI or SDK thread.
   */
  protected GLSurfaceView view;
  private UiLifecycleHelper fbUiLifecycleHelper;
  private final static String TAG = "ZFacebook";
  /**
   * Set by the helper's status callback whenever it sees an open session. requestUserInfo passes
   * it to masterCallback and then clears it, so on that path onLoggedIn is sent once per such
   * notification.
   */
  private boolean helperLoggedInCallbackRequired = false;
  /**
   * login() and requestUserInfo() set it and requestToken() clears it. It decides whether masterCallback also fetches
   * the profile and the friends list.
   */
  private boolean userInfoRequired = true;

  public ZFacebook(final Activity activity, GLSurfaceView view) {
    ZLog.i(TAG, "onCreate");
    this.activity = activity;
    this.view = view;
    // session state call back event
    fbUiLifecycleHelper = new UiLifecycleHelper(activity, new Session.StatusCallback() {
      @Override
      public void call(final Session session, final SessionState state, final Exception exception) {
        if (session.isOpened()) {
          helperLoggedInCallbackRequired = true;
        }
      }
    });
    // The helper is created here rather than from the activity's own onCreate, and it gets no
    // saved-state bundle.
    fbUiLifecycleHelper.onCreate(null);
  }

  /**
   * Sends the "me" profile request and the friends request together; it does nothing unless the
   * active session is open. Each result is handed to native code by queueing it on the render
   * thread.
   */
  private void fetchUserInformation() {
    final Session session = Session.getActiveSession();
    if (session != null && session.isOpened()) {
      final Request.GraphUserCallback callback = new Request.GraphUserCallback() {
        @Override
        public void onCompleted(final GraphUser user, final Response response) {
          try {
            FacebookRequestError error = response.getError();
            if (error != null) {
              ZLog.e(TAG, error.toString());
            } else {
              // make sure that current session is the same as the one that was used to make the request
              if (session == Session.getActiveSession()) {
                ZLog.i(TAG, "Yes! I'm " + user.getFirstName() + ", id == " + user.getId());
                final String birthday = user.getBirthday();
                // Gender has no typed getter on GraphUser here, so it is read as a raw property.
                final String gender = (String) user.getProperty("gender");
                view.queueEvent(new Runnable() {
                  public void run() {
                    userInfoLoaded(user.getId(), user.getName(), birthday, gender);
                  }
                });
              }
            }
          } catch (Exception e) {
            // Any exception while reading the user is only logged, so native code gets no
            // userInfoLoaded for this request.
            ZLog.e(TAG, "Failed to load user data", e);
          }
        }
      };
      Bundle params = new Bundle();
      // Restricts the profile response to these fields; birthday and gender used above come from
      // this list.
      params.putString("fields", "id,name,location,first_name,birthday,gender");
      Request request = new Request(session, "me", params, null, new Request.Callback() {
        @Override
        public void onCompleted(final Response response) {
          if (callback != null) {
            callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
          }
        }
      });
      Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
        @Override
        public void onCompleted(List<GraphUser> list, Response response) {
          FacebookRequestError error = response.getError();
          if (error != null) {
            ZLog.e(TAG, error.toString());
          } else {
            // Results for a session that has since been replaced as the active one are dropped.
            if (session == Session.getActiveSession()) {
              ZLog.i(TAG, "Friends list loaded!");
              // Copied into plain ZFacebookFriend objects before queueing, so the render thread
              // sees only id and name.
              final List<ZFacebookFriend> friends = new ArrayList<ZFacebookFriend>();
              for (GraphUser user : list) {
                friends.add(new ZFacebookFriend(user.getId(), user.getName()));
              }
              view.queueEvent(new Runnable() {
                public void run() {
                  friendsListLoaded(friends.iterator());
                }
              });
            }
          }
        }
      });
      // Both requests go out in one round trip. The batch callback only logs, and each request
      // reports through its own callback.
      RequestBatch batch = new RequestBatch(friendsRequest, request);
      batch.addCallback(new RequestBatch.Callback() {
        public void onBatchCompleted(RequestBatch batch) {
          ZLog.i(TAG, "onBatchCompleted");
        }
      });
      batch.executeAsync();
    }
  }

  private void invokeInviteError() {
    view.queueEvent(new Runnable() {
      public void run() {
        inviteError();
      }
    });
  }

  private void invokeInviteSent(final String[] to) {
    view.queueEvent(new Runnable() {
      public void run() {
        inviteSent(to);
      }
    });
  }

  private void invokeUserDataLoaded(final String uid, final String name) {
    view.queueEvent(new Runnable() {
      public void run() {
        userDataLoaded(uid, name);
      }
    });
  }

  /**
   * When loggedIn is true, the current access token is sent to onLoggedIn. Independently of that,
   * userInfoRequired triggers a profile and friends fetch on the UI thread. From requestUserInfo
   * with an open session and the helper flag clear, only the fetch runs.
   */
  private void masterCallback(boolean loggedIn) {
    if (loggedIn) {
      view.queueEvent(new Runnable() {
        public void run() {
          onLoggedIn(Session.getActiveSession().getAccessToken());
        }
      });
    }
    if (userInfoRequired) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          fetchUserInformation();
        }
      });
    }
  }

  /**
   * Opens the active session on the UI thread, and showui decides whether the SDK may show login
   * UI. The callback reports only states that are opened. On an exception it queues logout, which
   * clears the token and reports onLoggedOut.
   */
  private void masterLogin(final boolean showui) {
    ZLog.i(TAG, "login");
    activity.runOnUiThread(new Runnable() {
      public void run() {
        Session.StatusCallback callback = new Session.StatusCallback() {
          // callback when session changes state
          public void call(Session session, SessionState state, Exception exception) {
            ZLog.i(TAG, "Login callback");
            // Facebook error report
            if (exception != null) {
              view.queueEvent(new Runnable() {
                public void run() {
                  logout();
                }
              });
            } else {
              if (state.isOpened()) {
                masterCallback(true);
              }
            }
          }
        };
        String[] permissions = null;
        try {
          // Permissions are read by reflection, so a ZBuildConfig without facebook_permissions
          // still works. In that case permissions stays null and none are passed explicitly.
          Field f = ZBuildConfig.class.getField("facebook_permissions");
          permissions = (String[]) f.get(null);
        } catch (NoSuchFieldException e) {
          // Don't do anything
        } catch (IllegalAccessException e) {
          // Don't do anything
        } catch (IllegalArgumentException e) {
          // Don't do anything
        }
        final Session session = Session.getActiveSession();
        // A session that is neither open nor closed, with UI allowed, is opened with the
        // configured read permissions. Every other case goes through openActiveSession with showui
        // as its allowLoginUI flag and without the permissions list.
        if (!session.isOpened() && !session.isClosed() && showui) {
          session.openForRead(new Session.OpenRequest(activity)
              .setPermissions(permissions != null ? Arrays.asList(permissions) : null)
              .setCallback(callback));
        } else {
          Session.openActiveSession(activity, showui /*allowLoginUI*/, callback);
        }
      }
    });
  }

  // callbacks for the Facebook plugin
  public native void friendsListLoaded(Iterator<ZFacebookFriend> friends);

  public native void inviteError();

  public native void inviteSent(final String[] to);

  public native void onLoggedIn(String token);

  public native void onLoggedOut();

  public native void userDataLoaded(String uid, String name);

  public native void userInfoLoaded(String uid, String name, String birthday, String gender);

  /**
   * Shows the Facebook requests dialog with the given title, message and extra parameters and reports the
   * ids of the invited friends, or an error.
   */
  public void inviteFriends(final String title, final String message, Map parameters) {
    final Bundle params = new Bundle();
    params.putString("title", title);
    params.putString("message", message);

    // Extra entries are added after title and message, so a "title" or "message" key in the map
    // replaces them. Keys and values must be Strings, or the cast throws before any dialog is
    // posted.
    if (parameters != null) {
      for (Object key : parameters.keySet()) {
        String value = (String) parameters.get(key);
        params.putString((String) key, value);
      }
    }

    activity.runOnUiThread(new Runnable() {
      public void run() {
        // post the invitation dialog
        WebDialog dialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
              // the callback of the dialog
              @Override
              public void onComplete(Bundle values, FacebookException error) {
                // Cancellation and other failures both report inviteError, so native code cannot
                // tell them apart.
                if (error != null) {
                  // Error on dialog, check if it is just canceled dialog
                  if (error instanceof FacebookOperationCanceledException) {
                    invokeInviteError();
                  }
                  // otherwise report an error
                  else {
                    invokeInviteError();
                  }
                } else {
                  // is it success, when yes, report success
                  final String requestId = values.getString("request");
                  // A result with no error but no "request" id counts as failure. On success,
                  // every value whose key starts with "to" is taken as an invited id; for example,
                  // two such keys give a two-element array.
                  if (requestId != null) {
                    String[] array = new String[0];
                    ArrayList<String> ids = new ArrayList<String>();
                    for (String key : values.keySet()) {
                      if (key.startsWith("to")) {
                        ids.add(values.getString(key));
                      }
                    }
                    invokeInviteSent(ids.toArray(array));
                    // otherwise report an error
                  } else {
                    invokeInviteError();
                  }
                }
              }
            }).build();
        dialog.show();
      }
    });
  }

  /**
   * True when the session is open or has a cached token loaded but not yet opened
   * (CREATED_TOKEN_LOADED); false when there is no active session.
   */
  public boolean isTokenCached() {
    return (Session.getActiveSession() != null && (Session.getActiveSession().isOpened() || (Session.getActiveSession().getState() == SessionState.CREATED_TOKEN_LOADED)));
  }

  /**
   * Interactive login that also fetches profile and friends once the session opens.
   */
  public void login() {
    userInfoRequired = true;
    masterLogin(true);
  }

  /**
   * Runs on the caller's thread and calls onLoggedOut directly, unlike the other native callbacks,
   * which are queued.
   */
  public void logout() {
    ZLog.i(TAG, "logout");
    Session.getActiveSession().closeAndClearTokenInformation();
    onLoggedOut();
  }

  /**
   * Passes the activity result to the UiLifecycleHelper of the Facebook SDK. Always returns <i>false</i>.
   */
  @Override
  public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    ZLog.i(TAG, "onActivityResult");
    fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    return false;
  }

  /**
   * Reports only the access token through onLoggedIn, and login chooses whether login UI may be
   * shown. userInfoRequired stays false for later callbacks until login or requestUserInfo sets it
   * again.
   */
  public void requestToken(boolean login) {
    userInfoRequired = false;
    masterLogin(login);
  }

  /**
   * Looks up the name for the given id on the UI thread and answers through userDataLoaded. The
   * name is null when the session is not open or when reading "name" from the response throws.
   */
  public void requestUserData(final String uid) {
    ZLog.i(TAG, "requestUserData");
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // check that the session is open
        final Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
          invokeUserDataLoaded(uid, null);
        } else {
          Request.newGraphPathRequest(session, uid, new Request.Callback() {
            @Override
            public void onCompleted(final Response response) {
              try {
                invokeUserDataLoaded(uid, (String) response.getGraphObject().getProperty("name"));
              } catch (Exception e) {
                invokeUserDataLoaded(uid, null);
              }
            }
          }).executeAsync();
        }
      }
    });
  }

  /**
   * With no open session, it tries a login without UI that fetches the info once the session
   * opens. Otherwise it fetches at once, and it also sends onLoggedIn if the helper has seen the
   * session open since the last call.
   */
  public void requestUserInfo() {
    ZLog.i(TAG, "requestUserInfo");
    userInfoRequired = true;
    final Session session = Session.getActiveSession();
    if (session == null || !session.isOpened()) {
      masterLogin(false);
    } else {
      masterCallback(helperLoggedInCallbackRequired);
      helperLoggedInCallbackRequired = false;
    }
  }

  /**
   * The lifecycle calls are forwarded to the helper so the SDK can track session state, which
   * means the host must call them in activity order.
   */
  @Override
  public void zOnDestroy() {
    ZLog.i(TAG, "onDestroy");
    fbUiLifecycleHelper.onDestroy();
  }

  @Override
  public void zOnPause() {
    ZLog.i(TAG, "onPause");
    fbUiLifecycleHelper.onPause();
  }

  @Override
  public void zOnResume() {
    ZLog.i(TAG, "onResume");
    fbUiLifecycleHelper.onResume();
  }
}
