/*
 * Stand-in for the Facebook SDK 3, which these machines cannot reach. Requests answer at once
 * from a small in-memory graph that a test or a run fills; an unknown id, or a session that is
 * not open, answers with an error.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    /** The graph's objects by id; "me" is the logged-in user. */
    public static final Map<String, Map<String, Object>> graph = new HashMap<String, Map<String, Object>>();
    /** The ids of the logged-in user's friends. */
    public static final List<String> friends = new ArrayList<String>();

    private static final String FRIENDS = "me/friends";

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, null, callback);
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, FRIENDS, null, null, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted(response.graphObjectList, response);
            }
        });
    }

    public void executeAsync() {
        callback.onCompleted(execute());
    }

    private Response execute() {
        if (!session.isOpened()) {
            return new Response(null, null, new FacebookRequestError("the session is not open"));
        }
        if (FRIENDS.equals(graphPath)) {
            List<GraphUser> users = new ArrayList<GraphUser>();
            for (String id : friends) {
                users.add(new GraphUser(graph.get(id)));
            }
            return new Response(null, users, null);
        }
        Map<String, Object> object = graph.get(graphPath);
        if (object == null) {
            return new Response(null, null, new FacebookRequestError("unknown id " + graphPath));
        }
        return new Response(new GraphUser(object), null, null);
    }
}
