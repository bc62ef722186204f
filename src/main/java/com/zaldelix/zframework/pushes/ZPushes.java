/*
 * Turns a Bundle of push extras into a posted system notification. sendNotification reads the
 * title, message text, code and notification id from the bundle through private lookup helpers,
 * most of which fall back to an empty value. It then builds a launch intent for the app that
 * carries the code and request code, wraps it in a PendingIntent and posts the notification under
 * that id. The title falls back to the app label when the bundle has none, and sound stays on
 * unless the bundle's playSounds flag is false.
 */
package com.zaldelix.zframework.pushes;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.zaldelix.thieves.amazon.R;
import com.zaldelix.zframework.utils.ZLog;

public class ZPushes {

	private static final String TAG = "ZPushes";
	/**
	 * Length a "p" value must exceed before getCode accepts it: "ABC12" (5 characters) is ignored
	 * and "ABC123" (6) is kept.
	 */
	private static final Integer pCodeLength = 5;
	/**
	 * Extra key read by shouldPlaySounds and written by ZPushesLocalScheduler, so both sides rely
	 * on this one constant.
	 */
	public static final String SOUNDS_KEY = "playSounds";

	private static Intent getLaunchIntent(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
	}

	/**
	 * Scans keys ignoring case and stops at the first hit: a non-empty payload, or a non-null
	 * message or content. Which key wins depends on the bundle's key order, not the order of these
	 * checks. A null bundle throws NullPointerException, which is caught and gives an empty text.
	 */
	private static CharSequence getMessageText(Bundle extras) {
		CharSequence text = "";
		try {
			for (String key : extras.keySet()) {
				if (key.compareToIgnoreCase("payload") == 0) {
					text = extras.getString(key);
					if (text != null && text.length() > 0) {
						ZLog.d(TAG,
								String.format("onMessage: %s = %s", key, text));
						break;
					}
				}
				if (key.compareToIgnoreCase("message") == 0) {
					text = extras.getString(key);
					if (text != null) {
						break;
					}
				}
				if (key.compareToIgnoreCase("content") == 0) {
					text = extras.getString(key);
					if (text != null) {
						break;
					}
				}
			}
		} catch (NullPointerException e) {
			text = "";
		}
		// A matched key whose value is not a String makes getString return null, which is turned
		// into an empty string here.
		return text != null ? text : "";
	}

	/**
	 * Takes the first non-empty value under a key equal to "title", ignoring case. A null bundle
	 * or a missing key gives an empty title, which sendNotification replaces with the app label.
	 */
	private static CharSequence getMessageTitle(Bundle extras) {
		CharSequence title = "";
		try {
			for (String key : extras.keySet()) {
				if (key.compareToIgnoreCase("title") == 0) {
					title = extras.getString(key);
					if (title != null && title.length() > 0) {
						break;
					}
				}
			}
		} catch (NullPointerException e) {
			title = "";
		}

		return title != null ? title : "";
	}

	private static CharSequence getCode(Bundle extras) {
		CharSequence code = "";
		try {
			for (String key : extras.keySet()) {

				// Unlike the other lookups this does not break, so the last qualifying "p" key
				// wins. A present key with a non-String value makes length() throw, and the catch
				// then resets the code to empty.
				if (key.compareToIgnoreCase("p") == 0
						&& extras.getString(key).length() > pCodeLength) {
					code = extras.getString(key);
				}
			}
		} catch (NullPointerException e) {
			code = "";
		}

		return code;
	}

	/**
	 * The result is used both as the notification id and as the PendingIntent request code, so
	 * pushes sharing an id replace each other. Without the key every push uses 1 and overwrites
	 * the previous one.
	 */
	private static int getUniqueId(Bundle extras) {
		if (extras.containsKey("uniqueID")) {
			return extras.getInt("uniqueID");
		} else {
			return 1;
		}
	}

	private static String getApplicationName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
			applicationInfo = null;
		}
		// The label is cast to String; "(unknown)" is used when the package lookup fails.
		return (String) (applicationInfo != null ? packageManager
				.getApplicationLabel(applicationInfo) : "(unknown)");
	}

	@SuppressLint("InlinedApi")
	public static void sendNotification(Context context, Bundle extras) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();

		CharSequence title = getMessageTitle(extras);
		if (title == null || title.length() == 0) {
			title = getApplicationName(context);
		}

		CharSequence text = getMessageText(extras);
		Intent notificationIntent = getLaunchIntent(context);
		notificationIntent.putExtra("p", getCode(extras));
		// Passes the scheduler's request code on to the launched activity, or -1 when the bundle
		// has none.
		notificationIntent.putExtra("requestCode", extras.getInt("requestCode", -1));

		int uniqueID = getUniqueId(extras);

		PendingIntent contentIntent;
		// FLAG_UPDATE_CURRENT makes a later push with the same uniqueID refresh the extras of the
		// existing PendingIntent, so a tap opens the app with the latest code.
		contentIntent = PendingIntent.getActivity(context, uniqueID,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context.getApplicationContext());
		builder.setSmallIcon(R.drawable.icon_notif);
		builder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.icon));
		builder.setContentIntent(contentIntent);
		builder.setTicker(text);
		builder.setContentText(text);
		builder.setContentTitle(title);
		builder.setWhen(when);
		builder.setAutoCancel(true);

		// Lights are always requested. Sound is OR-ed in only when shouldPlaySounds allows it, and
		// vibration is never part of the defaults.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (shouldPlaySounds(extras)) {
			defaults |= Notification.DEFAULT_SOUND;
		}

		builder.setDefaults(defaults);
		
		notificationManager.notify(uniqueID, builder.build());
	}

	/**
	 * Defaults to true, so a missing key, a null bundle or any failure while reading plays sound;
	 * only an explicit false turns it off.
	 */
	private static boolean shouldPlaySounds(Bundle extras) {
		boolean res = true;
		try {
			if (extras.keySet().contains(SOUNDS_KEY)) {
				res = extras.getBoolean(SOUNDS_KEY);
			}
		} catch (Exception e) {
		}
		return res;
	}
}
