/*
 * Keeps the Context it was built with and the AbstractIntentInterpreter handed over by
 * ZView.setIntentInterpreter, whose field is package-visible so other classes in this package can
 * read it.
 */
package com.zaldelix.zframework;

import android.content.Context;

public class ZWidgetAccessor
{
	/*--------------------------------
	 * members goes here
	 *-------------------------------*/
	AbstractIntentInterpreter	intentInterpreter;
	private Context				context;

	/*--------------------------------
	 * methods goes here
	 *-------------------------------*/
	public ZWidgetAccessor(Context context)
	{
		this.context = context;
	}

	public void finishUpdate()
	{
	}

	public void setIntentInterpreter(AbstractIntentInterpreter intentInterpreter)
	{
		this.intentInterpreter = intentInterpreter;
	}

	public void setProperty(String id, String property, String value, String extra, boolean enabledState, int pos)
	{
	}

	public void startUpdate()
	{
	}
}
