/* Stand-in for the Facebook SDK 3, which these machines cannot reach. */
package com.facebook.model;

import java.util.Map;

/**
 * Reads user fields from a wrapped property map by their graph names, unlike the SDK, where
 * GraphUser is an interface.
 */
public class GraphUser extends GraphObject {
    public GraphUser(Map<String, Object> properties) {
        super(properties);
    }

    public String getId() {
        return (String) getProperty("id");
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public String getFirstName() {
        return (String) getProperty("first_name");
    }

    public String getBirthday() {
        return (String) getProperty("birthday");
    }
}
