/*
 * Wraps android.util.Log so all logging can be switched off through one static flag: each method
 * forwards its tag, text and optional throwable only while ENABLED is true. The static initializer
 * sets ENABLED to false when the class loads, so nothing is logged until setEnabled(true) is
 * called.
 */
package com.zaldelix.zframework.utils;

import android.util.Log;

public class ZLog {

  protected static boolean ENABLED = true;

  public static void d(String TAG, String text) {
    if (ENABLED) Log.d(TAG, text);
  }

  public static void d(String TAG, String text, Throwable e) {
    if (ENABLED) Log.d(TAG, text, e);
  }

  public static void e(String TAG, String text) {
    if (ENABLED) Log.e(TAG, text);
  }

  public static void e(String TAG, String text, Throwable e) {
    if (ENABLED) Log.e(TAG, text, e);
  }

  public static void i(String TAG, String text) {
    if (ENABLED) Log.i(TAG, text);
  }

  public static void i(String TAG, String text, Throwable e) {
    if (ENABLED) Log.i(TAG, text, e);
  }

  public static void v(String TAG, String text) {
    if (ENABLED) Log.v(TAG, text);
  }

  public static void v(String TAG, String text, Throwable e) {
    if (ENABLED) Log.v(TAG, text, e);
  }

  public static void w(String TAG, String text) {
    if (ENABLED) Log.w(TAG, text);
  }

  public static void w(String TAG, String text, Throwable e) {
    if (ENABLED) Log.w(TAG, text, e);
  }

  /**
   * Changes the shared flag, which affects every later call from any class.
   */
  public static void setEnabled(boolean enabled) {
    ENABLED = enabled;
  }

  static {
    if ("release".equals("release")) {
      ENABLED = false;
    }
  }
}
