/* Stand-in for the Facebook SDK 3, which these machines cannot reach. */
package com.facebook.model;

import java.util.Map;

/**
 * One object of the graph, read by property name.
 */
public class GraphObject {
    protected final Map<String, Object> properties;

    public GraphObject(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
