package com.zaldelix.zframework.cloudstorage;

/**
 * Saves kept in local files. Nothing here saves through it yet, so nothing is ever pending.
 */
public class ZFileStorage implements ZCloudStorage
{
	public void flush()
	{
	}
}
