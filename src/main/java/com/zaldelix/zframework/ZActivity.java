/*
 * Builds the game view and its renderer inside a RelativeLayout and makes that layout the content
 * view. Every later callback goes to the view: lifecycle steps, back and menu keys, window focus,
 * saved state, activity results and accelerometer readings. The accelerometer is registered only
 * between onResume and onPause.
 */
package com.zaldelix.zframework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The game's activity: it shows the game view in the main layout and forwards its lifecycle,
 * keys and accelerometer to it.
 */
public class ZActivity extends FragmentActivity implements SensorEventListener
{
	/**
	 * The lint check is suppressed because these flags belong to later API levels and are compiled
	 * in as plain ints; they are applied only behind the KitKat check in onCreate.
	 */
	@SuppressLint("InlinedApi")
	private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	protected ZView view;
	private SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RelativeLayout mainLayout = new RelativeLayout(this);
		view = new ZView(this, mainLayout) {};
		view.renderer = new ZRenderer() {};
		// The renderer is given the view's own jniManager, so both look up the same services by
		// key.
		view.renderer.jniManager = view.jniManager;
		view.setRenderer(view.renderer);
		// Below the views that ZView placed in the layout, such as the keyboard's text field.
		mainLayout.addView(view, 0);
		setContentView(mainLayout);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			onDialogDismiss();
		}
	}

	/**
	 * A dialog brings the system bars back; this hides them again. Needs KitKat or later.
	 */
	public void onDialogDismiss()
	{
		getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_FLAGS);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		view.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		view.onResume();
		// Registering here and unregistering at the start of onPause means readings reach the view
		// only while the activity is in the foreground.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause()
	{
		sensorManager.unregisterListener(this);
		view.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		view.onStop();
		// finishJobs runs after the view has been stopped and before the activity itself stops.
		view.finishJobs();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		view.onDestroy();
		super.onDestroy();
	}

	/**
	 * The engine decides; the view finishes the activity when the engine does not handle it.
	 */
	@Override
	public void onBackPressed()
	{
		view.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key goes to the view and is reported as handled, so the framework's menu
		// handling never sees it; other keys fall through to super.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			view.onMenuPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		view.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		view.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		view.restoreState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		view.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Each reading is passed on with the display's current rotation, so the view receives the
		// axes together with the screen orientation they were measured in.
		view.onSensorChanged(event, getWindowManager().getDefaultDisplay().getRotation());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
