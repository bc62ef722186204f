/*
 * Connects a GLSurfaceView to native rendering. Renderer callbacks, touch events and accelerometer
 * readings are collected in Java and passed to native methods. onTouchEvent filters touches per
 * pointer id into static TouchSequence queues, one for each of the MAX_TOUCHES ids. onDrawFrame
 * drains those queues, sends the latest accelerometer vector and draws the frame. Native view
 * setup runs on the first frame; delayedDebug is false, so the branch that waits delayedFrames
 * frames is never taken. Frame timing lives in static fields, and drawFrame sleeps to cap the
 * frame rate only when MAX_FPS is below 60.
 */
package com.zaldelix.zframework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class ZRenderer implements GLSurfaceView.Renderer {
	protected static final int MAX_TOUCHES = 5;

	/**
	 * Static, so shared by all renderer instances: mills is this frame's start in ms, and dt is
	 * the gap from the previous frame.
	 */
	static long mills, oldmills, dt;
	protected final static int delayedFrames = 200;
	protected static int MAX_FPS = 62;
	/**
	 * Integer division: 1000 / 62 gives 16 ms.
	 */
	protected static long FRAME_LENGTH = (1000 / MAX_FPS);
	/**
	 * Always false, because "release" does not contain "debug".
	 */
	protected static final boolean delayedDebug = "release".contains("debug");
	protected float[] accelerometerValues = new float[3];
	public ZJNIManager jniManager;

	{
		accelerometerValues[0] = 0.0f;
		accelerometerValues[1] = 0.0f;
		accelerometerValues[2] = 0.0f;
	}

	/**
	 * Queue of one pointer's events between frames; it drops events that break the down, move, up
	 * order and merges runs of moves.
	 */
	static class TouchSequence {
		enum TouchType {
			DOWN, MOVE, UP, CANCEL
		};

		class TouchInfo {
			public float y;
			public float x;
			public TouchType type;

			TouchInfo(TouchType type, float x, float y) {
				this.type = type;
				this.x = x;
				this.y = y;
			}

			void setXY(float x2, float y2) {
				x = x2;
				y = y2;
			}
		};

		/**
		 * Type of the last event handed out in the previous frame; it checks the first event of
		 * the next frame.
		 */
		TouchType previousFrame;
		LinkedList<TouchInfo> currentFrame;

		public TouchSequence() {
			previousFrame = TouchType.UP;
			currentFrame = new LinkedList<TouchInfo>();
		}

		/**
		 * Compares against the last queued event, or against previousFrame when the queue is
		 * empty. DOWN is kept only after UP or CANCEL; MOVE, UP and CANCEL only after DOWN or
		 * MOVE. So a MOVE after an UP is dropped.
		 */
		public synchronized void addTouchInfo(TouchType type, float x, float y) {
			TouchType prevType = previousFrame;
			boolean isCurrentFrame = false;

			if (!currentFrame.isEmpty()) {
				isCurrentFrame = true;
				prevType = currentFrame.getLast().type;
			}

			switch (type) {
			case DOWN:
				if (prevType == TouchType.UP || prevType == TouchType.CANCEL) {
					currentFrame.addLast(new TouchInfo(type, x, y));
				}
				break;
			case MOVE:
				// A MOVE right after a MOVE already queued this frame only updates that entry's
				// position. A MOVE following the previous frame's MOVE is queued as a new entry.
				if (prevType == TouchType.MOVE && isCurrentFrame) {
					TouchInfo ti = currentFrame.getLast();
					ti.setXY(x, y);
					break;
				}
				if (prevType == TouchType.DOWN || prevType == TouchType.MOVE) {
					currentFrame.addLast(new TouchInfo(type, x, y));
				}
				break;
			case UP:
				if (prevType == TouchType.DOWN || prevType == TouchType.MOVE) {
					currentFrame.addLast(new TouchInfo(type, x, y));
				}
				break;
			case CANCEL:
				if (prevType == TouchType.DOWN || prevType == TouchType.MOVE) {
					currentFrame.addLast(new TouchInfo(type, x, y));
				}
				break;
			}

		};

		public synchronized void cancel() {
			// Like any CANCEL, it is kept only when the pointer is down or moving, so cancelling
			// an idle pointer does nothing.
			addTouchInfo(TouchType.CANCEL, -1000000, -1000000);
		}

		/**
		 * Call only after hasTouches is true, since getLast throws NoSuchElementException on an
		 * empty list. The caller gets a copy, and previousFrame records the last type for checking
		 * the next frame.
		 */
		public synchronized List<TouchInfo> getTouchesAndClear() {
			List<TouchInfo> retval = (List<TouchInfo>) currentFrame.clone();
			previousFrame = currentFrame.getLast().type;
			currentFrame.clear();
			return retval;
		}

		public synchronized boolean hasTouches() {
			return !currentFrame.isEmpty();
		}

		@Override
		public synchronized String toString() {
			// Builds text such as "UP:DOWN->MOVE->".
			String currType = previousFrame.toString() + ":";
			for (TouchInfo touchInfo : currentFrame) {
				currType += touchInfo.type.toString();
				currType += "->";
			}
			return currType;
		}
	};

	/**
	 * Indexed by pointer id; being static, it is shared by all renderer instances.
	 */
	protected static TouchSequence[] touchsequences = new TouchSequence[MAX_TOUCHES];

	static {
		for (int i = 0; i < MAX_TOUCHES; i++) {
			touchsequences[i] = new TouchSequence();
		}
	}

	/**
	 * rotation is the screen rotation and must be 0 to 3. With 1, x becomes -ax[1] and y becomes
	 * -ax[0]; z is passed through unchanged.
	 */
	static void canonicalOrientationToScreenOrientation(int rotation, float ax[], float aresult[]) {
		// Each row is {x sign, y sign, x source index, y source index}. Rotation 0 gives x = ax[0]
		// and y = -ax[1]; rotation 3 gives x = ax[1] and y = ax[0].
		int[][] mapping = { { 1, -1, 0, 1 }, { -1, -1, 1, 0 }, { -1, 1, 0, 1 }, { 1, 1, 1, 0 } };
		aresult[0] = mapping[rotation][0] * ax[mapping[rotation][2]];
		aresult[1] = mapping[rotation][1] * ax[mapping[rotation][3]];
		aresult[2] = ax[2];
	}

	protected void addEventToTouchSequences(int actionIndex, MotionEvent event, TouchSequence.TouchType state) {
		int touchid = MotionEventCompat.getPointerId(event, actionIndex);

		// Pointer ids of 5 or more are ignored, so a sixth finger has no effect.
		if (touchid < MAX_TOUCHES) {
			touchsequences[touchid].addTouchInfo(state, MotionEventCompat.getX(event, actionIndex),
					MotionEventCompat.getY(event, actionIndex));
		}

	}

	/**
	 * Queues CANCEL on every pointer, so touches still held end at the next frame.
	 */
	public void clearTouchQueue() {
		for (int i = 0; i < MAX_TOUCHES; i++) {
			touchsequences[i].cancel();
		}
	}

	private native void nativeDrawFrame(long dt);

	private native void nativePassAccelerometer(float x, float y, float z);

	private native void nativePassTouch(float x, float y, int pid, int typeid);

	private native void nativeSurfaceChanged(long width, long height);

	private native void nativeSurfaceCreated();

	private native void nativeViewCreated(ZJNIManager manager);

	public native boolean nativeBackPressed();

	public native void nativeEmulateResolution(int width, int height);

	public native boolean nativeMenuPressed();

	public native void nativeOnDestroy();

	public native void nativeOnPause();

	public native void nativeOnResume();

	public native void nativeProfile(boolean profile);

	public native void nativeResetEmulatedResolution();

	public native void nativeRestoreState(Bundle state);

	public native void nativeSaveState(Bundle state);

	// ///////////////////////////// RENDERER //////////////////////////////////
	private void drawFrame(long dt2) {
		// Uses the static dt, which is the same value onDrawFrame passes in.
		nativeDrawFrame(dt);
		// Sleeps for whatever is left of FRAME_LENGTH since mills. With MAX_FPS 30 that is 33 ms,
		// so a 10 ms frame sleeps 23 ms.
		if (MAX_FPS < 60) {
			long elapsed = System.currentTimeMillis() - mills;
			if (elapsed < ZRenderer.FRAME_LENGTH) {
				try {
					Thread.sleep(ZRenderer.FRAME_LENGTH - elapsed);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void onDrawFrame(GL10 unused) {
		boolean forceDraw = false;
		oldmills = mills;
		mills = System.currentTimeMillis();
		// On the first frame there is no earlier time, so dt becomes 0 rather than the full clock
		// value.
		if (oldmills == 0) {
			oldmills = mills;
		}
		dt = mills - oldmills;

		if (delayedDebug) {
			delay++;
			if (delay == delayedFrames) {
				nativeViewCreated(jniManager);
			}

			if (delay > delayedFrames)
				forceDraw = true;
		} else {
			// nativeViewCreated runs on the first frame only, as delay goes from 0 to 1; every
			// frame then passes input and draws.
			if (delay == 0) {
				nativeViewCreated(jniManager);
				delay = 1;
			}
			forceDraw = true;
		}
		if (forceDraw) {
			// Sends each pointer's events in queue order, with the TouchType ordinal as type id:
			// DOWN 0, MOVE 1, UP 2, CANCEL 3.
			for (int i = 0; i < MAX_TOUCHES; i++) {
				if (touchsequences[i].hasTouches()) {
					for (TouchSequence.TouchInfo touchInfo : touchsequences[i].getTouchesAndClear()) {
						nativePassTouch(touchInfo.x, touchInfo.y, i, touchInfo.type.ordinal());
					}
				}
			}
			nativePassAccelerometer(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
			drawFrame(dt);

		}
	}

	public void onSensorChanged(SensorEvent event, int rotation) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Stores the vector rotated to screen axes; it is sent with the next drawn frame.
			canonicalOrientationToScreenOrientation(rotation, event.values, accelerometerValues);
		}
	}

	/**
	 * Frame counter for the delayed start; on the immediate path it only records that
	 * nativeViewCreated has run.
	 */
	int delay = 0;

	public void onSurfaceChanged(GL10 unused, int width, int height) {
		this.width = width;
		this.height = height;
		nativeSurfaceChanged(width, height);
	}

	public int width, height;

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		nativeSurfaceCreated();
	}

	public void setFps(int maxFps) {
		MAX_FPS = maxFps;
		// maxFps must not be 0, or this division throws ArithmeticException; 60 or more turns off
		// the sleep in drawFrame.
		FRAME_LENGTH = (1000 / MAX_FPS);
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Masking strips the pointer-index bits, so a second finger's down or up event matches the
		// POINTER_ cases.
		int maskedAction = MotionEventCompat.getActionMasked(event);
		int pointerIndex;
		switch (maskedAction) {
		// Fires when only one pointer is involved, so index 0 is that pointer.
		case MotionEvent.ACTION_DOWN: {
			addEventToTouchSequences(0, event, TouchSequence.TouchType.DOWN);
			break;
		}
		// One MOVE event carries every active pointer, so each one is queued.
		case MotionEvent.ACTION_MOVE: {
			int pointerCount = MotionEventCompat.getPointerCount(event);
			for (int i = 0; i < pointerCount; i++) {
				addEventToTouchSequences(i, event, TouchSequence.TouchType.MOVE);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			addEventToTouchSequences(0, event, TouchSequence.TouchType.UP);
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			pointerIndex = MotionEventCompat.getActionIndex(event);
			addEventToTouchSequences(pointerIndex, event, TouchSequence.TouchType.DOWN);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			pointerIndex = MotionEventCompat.getActionIndex(event);
			addEventToTouchSequences(pointerIndex, event, TouchSequence.TouchType.UP);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// Cancels every pointer in the event; the method always returns true, which consumes
			// the event.
			int pointerCount = MotionEventCompat.getPointerCount(event);
			for (int i = 0; i < pointerCount; i++) {
				addEventToTouchSequences(i, event, TouchSequence.TouchType.CANCEL);
			}
		}
		}

		return true;
	}

}
