package com.zaldelix.zframework.cloudstorage;

/**
 * Where the engine's saves go; flush writes out whatever is still pending.
 */
public interface ZCloudStorage
{
	void flush();
}
