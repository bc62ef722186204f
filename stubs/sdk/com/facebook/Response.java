/* Stand-in for the Facebook SDK 3, which these machines cannot reach. */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.List;

public class Response {
    private final GraphUser graphObject;
    final List<GraphUser> graphObjectList;
    private final FacebookRequestError error;

    Response(GraphUser graphObject, List<GraphUser> graphObjectList, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.graphObjectList = graphObjectList;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    /**
     * Throws unless the object is that type; the real SDK wraps it instead.
     */
    public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
        return graphObjectClass.cast(graphObject);
    }
}
