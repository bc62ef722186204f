package com.zaldelix.zframework;

import java.util.HashMap;
import java.util.Map;

/**
 * The services that the native engine looks up by key.
 */
public class ZJNIManager
{
	private Map<String, Object> objects = new HashMap<String, Object>();

	public void put(String key, Object object)
	{
		objects.put(key, object);
	}

	public Object get(String key)
	{
		return objects.get(key);
	}
}
