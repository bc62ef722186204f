package com.zaldelix.zframework;

/**
 * A service that ZView pauses, resumes and destroys with its activity.
 */
public interface ZLifecycle
{
	void zOnPause();

	void zOnResume();

	void zOnDestroy();
}
