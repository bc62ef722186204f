package com.zaldelix.zframework.cloudstorage;

import com.zaldelix.zframework.ZView;
import com.zaldelix.zframework.socialgamingnetwork.ZAmazonGameCircle;

/**
 * Saves kept in GameCircle's Whispersync. Nothing here saves through it yet, so nothing is ever
 * pending.
 */
public class ZGameCircleCloudStorage implements ZCloudStorage
{
	protected ZAmazonGameCircle gameCircle;
	protected ZView view;

	public ZGameCircleCloudStorage(ZAmazonGameCircle gameCircle, ZView view)
	{
		this.gameCircle = gameCircle;
		this.view = view;
	}

	public void flush()
	{
	}
}
