/*
 * Receives the broadcast fired by a scheduled local push alarm and passes the intent's extras
 * straight to ZPushes.sendNotification, which builds and posts the notification.
 */
package com.zaldelix.zframework.pushes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zaldelix.zframework.utils.ZLog;

public class LocalPushBroadcastReceiver extends WakefulBroadcastReceiver {
	
	public LocalPushBroadcastReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ZLog.i("LocalPushBroadcastReceiver", "Received LocalPush intent");
		Bundle bundle = intent.getExtras();
		ZPushes.sendNotification(context, bundle);
	}

}
