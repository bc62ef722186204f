/*
 * Connects an EditText to native code that runs on the GLSurfaceView's render thread. Each edit is
 * first offered to nativeShouldChangeText. The TextWatcher then keeps the edit or reverts it,
 * depending on the textAccepted flag that check sets. Kept text goes to nativeOnTextChanged, and a
 * newline calls nativeReturnPressed instead. Every native call is queued on the render thread
 * while the calling thread blocks on one shared ConditionVariable until the call has run.
 * showKeyboard, hideKeyboard and prepare post their work to the UI thread.
 */
package com.zaldelix.zframework;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.ConditionVariable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class ZKeyboardManager {
	private static final String TAG = "KeyboardManager";

	protected Activity activity;
	protected GLSurfaceView view;
	EditText txt;
	/**
	 * The last text native code accepted; a rejected edit is rolled back to this value.
	 */
	String previousValue;
	/**
	 * Written by the render-thread check for the latest edit, then read and reset by
	 * afterTextChanged.
	 */
	boolean textAccepted;
	/**
	 * Shared by the three invoke methods: close, queue, then block makes the caller wait until its
	 * queued native call has finished.
	 */
	private ConditionVariable mCondition;

	ZKeyboardManager(Activity activity, GLSurfaceView view, RelativeLayout topLayout) {
		this.activity = activity;
		this.view = view;

		txt = new EditText(activity);
		txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		txt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		txt.setFocusable(true);
		txt.setFocusableInTouchMode(true);
		// Hide it by default
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		topLayout.addView(txt);

		mCondition = new ConditionVariable();

		txt.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				String edittext = s.toString();
				if (!edittext.equals(previousValue)) {
					if (textAccepted) {
						previousValue = edittext;
						invokeTextChanged(previousValue);
						textAccepted = false;
					} else {
						// Rolls back a rejected edit; the nested afterTextChanged then sees text
						// equal to previousValue and stops there.
						s.replace(0, s.length(), previousValue);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A newline anywhere in the whole text counts as return. Clearing textAccepted
				// first makes afterTextChanged revert it: with previousValue "ab", typing a
				// newline gives "ab\n", which is then replaced by "ab".
				if (s.toString().contains("\n")) {
					textAccepted = false;
					invokeReturnPressed();
				} else {
					// Only the inserted characters are checked. Typing "c" at the end of "ab"
					// gives start 2, count 1 and before 0, so "c" is sent with 2 and 0.
					CharSequence subSequence = s.subSequence(start, start + count);
					invokeCheckText(subSequence.toString(), start, before);
				}
			}
		});
	}

	public void hideKeyboard() {
		Runnable runnable = new Runnable() {

			public void run() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
			}
		};
		activity.runOnUiThread(runnable);
	}

	public void invokeCheckText(final String text, final int start, final int before) {
		mCondition.close();
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				textAccepted = nativeShouldChangeText(text, start, before);
				mCondition.open();
			}
		});
		// Blocks the watcher's thread until the render thread has set textAccepted, so
		// afterTextChanged reads the result for this edit.
		mCondition.block();
	}

	public void invokeReturnPressed() {
		mCondition.close();
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeReturnPressed();
				mCondition.open();
			}
		});
		mCondition.block();
	}

	public void invokeTextChanged(final String text) {
		mCondition.close();
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTextChanged(text);
				mCondition.open();
			}
		});
		mCondition.block();
	}

	protected native boolean nativeShouldChangeText(String text, int start, int before);

	protected native void nativeOnTextChanged(String string);

	protected native void nativeReturnPressed();

	/**
	 * Call before each new input session: once setText("") runs, the empty text equals the reset
	 * previousValue, so nothing is forwarded to nativeOnTextChanged.
	 */
	public void prepare() {
		textAccepted = false;
		previousValue = "";
		Runnable runnable = new Runnable() {

			public void run() {
				txt.setText("");
			}
		};
		activity.runOnUiThread(runnable);
	}

	public void showKeyboard() {
		Runnable runnable = new Runnable() {

			public void run() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(txt, 0);
			}
		};
		activity.runOnUiThread(runnable);
	}

}
