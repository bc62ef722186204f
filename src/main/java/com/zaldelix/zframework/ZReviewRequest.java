/*
 * Shows a three-button review prompt with texts supplied by the caller and reports the user's
 * choice to native code. The dialog is built on the UI thread. Each button posts its callback to
 * the GL view's render thread, and the "yes" button reports both yes and don't-ask.
 */
package com.zaldelix.zframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Build;

public class ZReviewRequest {
	private Activity activity;
	private GLSurfaceView view;

	public ZReviewRequest(Activity activity, GLSurfaceView view) {
		this.activity = activity;
		this.view = view;
	}

	private native void pressedYes();
	private native void pressedRemindMeLater();
	private native void pressedDontAsk();

	/**
	 * From Honeycomb on, the dark Holo theme is applied. Older levels fall back to the
	 * one-argument constructor, which is why the lint warning about the newer API is suppressed.
	 */
	@SuppressLint("NewApi")
	private static AlertDialog.Builder newAlertDialogBuilder(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
		}
		return new AlertDialog.Builder(activity);
	}

	/**
	 * Can be called from any thread, because the dialog is built and shown inside runOnUiThread.
	 */
	public void showReviewRequest(final String title, final String message,
			final String remindMeLater, final String yes,
			final String dontAsk) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newAlertDialogBuilder(activity).setTitle(title)
						.setMessage(message)
						.setPositiveButton(yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Moves the native callback off the UI thread onto the GL render
								// thread.
								view.queueEvent(new Runnable() {
									@Override public void run() {
										// The yes callback fires first, then don't-ask, so native
										// code also records not to ask again.
										pressedYes();
										pressedDontAsk();
			                        }
			                    });
							}
						}).setNeutralButton(remindMeLater, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								view.queueEvent(new Runnable() {
									@Override public void run() {
										pressedRemindMeLater();
			                        }
			                    });
							}
						}).setNegativeButton(dontAsk, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								view.queueEvent(new Runnable() {
									@Override public void run() {
										pressedDontAsk();
			                        }
			                    });
							}
						}).show();
			}
		});
	}
}
