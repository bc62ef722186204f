package com.zaldelix.zframework;

import android.content.Intent;

public interface ZOnActivityResultListener
{
	/**
	 * Returns true when the result is consumed, so that no later listener is asked.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent intent);
}
