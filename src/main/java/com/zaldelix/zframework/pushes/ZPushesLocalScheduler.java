/*
 * Schedules and cancels local pushes through AlarmManager. Each alarm fires a broadcast to
 * LocalPushBroadcastReceiver whose extras carry the message, request code and sound flag, and
 * ZPushes turns those extras into a notification.
 */
package com.zaldelix.zframework.pushes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ZPushesLocalScheduler {

	private Context context;

	public ZPushesLocalScheduler(Context context) {
		this.context = context;
	}

	/**
	 * The request code is both the PendingIntent identity and an extra. cancel rebuilds a sender
	 * with the same code and target, and it matches the scheduled one because extras are ignored
	 * when PendingIntents are matched.
	 */
	private PendingIntent createSender(int requestCode, String message,
			boolean playSounds) {
		Intent alarmIntent = new Intent(context,
				LocalPushBroadcastReceiver.class);
		if (message != null) {
			alarmIntent.putExtra("message", message);
		}
		alarmIntent.putExtra("requestCode", requestCode);
		alarmIntent.putExtra(ZPushes.SOUNDS_KEY, playSounds);

		return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void cancel(int requestCode) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createSender(requestCode, null, false));
	}

	public void schedule(int requestCode, String message, int seconds,
			boolean playSounds) {
		Calendar calendar = Calendar.getInstance();
		// The alarm time is now plus the given seconds in wall-clock time, and RTC_WAKEUP wakes
		// the device when it is reached. Scheduling the same request code again replaces the
		// earlier alarm.
		calendar.add(Calendar.SECOND, seconds);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				createSender(requestCode, message, playSounds));
	}

}
