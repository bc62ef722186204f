/*
 * Displays the static assertionText in a scrollable TextView. The text is read once, when the
 * activity is created.
 */
package com.zaldelix.zframework;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the assertion texts that ZActivities.showAssert gathered, scrollable.
 */
public class ZAssertActivity extends Activity
{
	/**
	 * Set before the activity starts; while it is empty the screen shows nothing.
	 */
	public static String assertionText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(assertionText);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
