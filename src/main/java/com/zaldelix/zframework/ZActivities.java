/*
 * Connects a native layer, whose callbacks run on the event queue of `activity.view`, with Android
 * UI and system services: popups, URL opening, sharing, HTTP posts, starting activities and
 * vibration. Popup methods can be called from any thread. They build their AlertDialog on the UI
 * thread through `runOnUiThread`, and each answer goes back by queueing a native callback with
 * `activity.view.queueEvent`. The shared show and dismiss listeners keep a concurrent set of the
 * dialogs on screen, which `hideAllPopups` dismisses. The text popup's input filter calls
 * `shouldChangeText`, which blocks the UI thread on `mCondition` until the native check has run on
 * the view's thread.
 */
package com.zaldelix.zframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zaldelix.zframework.utils.ZLog;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZActivities
{
    /**
     * Values for the `type` argument of `showTextInputPopup`. Only `POPUP_UNCANCELABLE` changes
     * anything: it stops back and outside touches from cancelling the dialog.
     */
    public static final int POPUP_NORMAL = 0;
    public static final int POPUP_UNCANCELABLE = 1;
    
    /**
     * Class handle that can be passed to `start` to launch `ZVideoActivity`.
     */
    public static final Class<?> VIDEO_ACTIVITY = ZVideoActivity.class;
    
    /**
     * Owning activity, cast from the constructor argument. Its `view` provides the queue that
     * every native callback is posted to.
     */
    protected ZActivity activity;

    /**
     * Carries the native verdict from the event thread back to `shouldChangeText`. It is reset to
     * false before each check.
     */
    private boolean textAccepted = false;
    /**
     * Created lazily by `showTextInputPopup`. `shouldChangeText` closes it, the queued native
     * check opens it, and the caller blocks in between.
     */
    private ConditionVariable mCondition = null;
    
    // dialogs currently shown, so that hideAllPopups can dismiss all of them
    private Set<AlertDialog> dialogs = Collections.newSetFromMap(new ConcurrentHashMap<AlertDialog, Boolean>());
    
    /**
     * Shared by every popup. Removing the dialog here keeps the set limited to dialogs still on
     * screen. On KitKat and later the activity is also told through `onDialogDismiss`.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            dialogs.remove(dialog);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                activity.onDialogDismiss();
        }
    };

    /**
     * A dialog is added only once it is actually shown, so one that is created but never shown
     * never enters the set.
     */
    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() 
    {
        @Override
        public void onShow(DialogInterface dialog)
        {
            dialogs.add((AlertDialog)dialog);
        }
    }; 
    /**
     * The argument must be a ZActivity, or the cast throws a ClassCastException.
     */
    public ZActivities(Activity activity)
    {
        this.activity = (ZActivity)activity;
    }
    
    /**
     * Static form for callers without an instance; it gives the same result as the instance method
     * below.
     */
    public static SharedPreferences getSharedPreferences(Activity act, String name, int mode)
    {
        return act.getSharedPreferences(name, mode);
    }
    
    /**
     * From Honeycomb on, the dialog uses the dark Holo theme; older releases get the builder's
     * default theme. The two-argument constructor is reached only behind the version check, which
     * is why the NewApi lint warning is suppressed.
     */
    @SuppressLint("NewApi") private static AlertDialog.Builder newAlertDialogBuilder(ZActivity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
        }        
        return new AlertDialog.Builder(activity);
    }
    
    
    /**
     * Cancels any running vibration, including the long one started by `enableVibrator`.
     */
    public  void disableVibrator()
    {
        ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }
    
    /**
     * Vibrates for `Integer.MAX_VALUE` milliseconds (2147483647 ms, about 24.8 days), so in
     * practice it runs until `disableVibrator` cancels it.
     */
    public  void enableVibrator()
    {
      ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Integer.MAX_VALUE);
    }
    
    public void exit()
    {
        activity.finish();
    }
    
    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        return activity.getSharedPreferences(name, mode);
    }
    
    /**
     * The set is copied and cleared before dismissing, because each `dismiss` runs
     * `dismissListener`, which removes from that same set. Iterating the copy keeps the loop apart
     * from those removals.
     */
    public void hideAllPopups()
    {
        final Set<AlertDialog> dialogsCopy = new HashSet<AlertDialog>();
        dialogsCopy.addAll(dialogs);
        dialogs.clear();
        for (AlertDialog dlg : dialogsCopy)
        {
            dlg.dismiss();
        }
    }
    
    /**
     * Returns true when at least one activity that accepts `CATEGORY_DEFAULT` resolves the intent.
     * `openUrl` checks this first so that `startActivity` is never given an intent with no
     * handler.
     */
    public boolean isCallable(Intent intent)
    {
        final PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Looks for a running process whose name equals `packageName` exactly. Any exception,
     * including a null process list, is swallowed and reported as not running.
     */
    public boolean isRunning(String packageName)
    {
        boolean isFound = false;
        try 
        {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for (int i = 0; i < procInfos.size(); i++)
            {
                if (procInfos.get(i).processName.equals(packageName)) 
                {
                    isFound = true;
                    break;
                }
            }
        } 
        catch (Exception e) 
        {
        }
        return isFound;
    }
    
    /**
     * Native verdict on one proposed edit, called only from the event-thread task in
     * `shouldChangeText`. True keeps the edit.
     */
    native boolean nativeShouldChangeText(String sequence, String replacement, int start, int end);
    
    final String OPENURL_TAG = "OPENURL";
    final Pattern facebookPattern = Pattern.compile("(https?)://(www\\.)?facebook.com/([\\d]*)($|/)");
    /**
     * Requires an 11-character id of letters, digits, underscores or hyphens after `watch?v=`.
     * Because `find` is used, anything may follow the id.
     */
    final Pattern youtubePattern = Pattern.compile("(https?)://(www\\.)?youtube.com/watch\\?v=([\\w-]{11})\\.*");
    final String intentPrefix = "intent://";
    public void openUrl(final String url)
    {
        Intent intent = null;
        try {
            Matcher m1 = facebookPattern.matcher(url);
            Matcher m2 = youtubePattern.matcher(url);

            
            if (m1.find()) // open facebook pages in the app when it is running
            { 
                 String uri = "fb://page/" + m1.group(3);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                final PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Clearing the intent here sends the URL through the generic VIEW fallback below
                // when no handler exists or the named package has no running process.
                if (!(list.size() > 0) || !isRunning("com.facebook.katana"))
                {
                    intent = null;
                    
                }
            } 
            else if (m2.find())
            {
                // youtube links are opened with a plain VIEW intent
            }
            else if (url.startsWith(intentPrefix))
            {
                intent = new Intent();
                //  build intent
                // find params
                int idx = url.indexOf('?');
                intent.setAction(url.substring(intentPrefix.length(), idx < 0 ? url.length() : idx));
                String args = idx < 0 ? "" : url.substring(idx + 1);
                String[] pairs = args.split("&");
                
                for (String s: pairs)
                {
                    String[] pair = s.split("=");
                    // Pieces that don't split into exactly two parts, such as `x`, `x=` or
                    // `x=1=2`, are skipped. Values are stored as they stand, without URL decoding.
                    if (pair.length == 2)
                    {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
            }
            if (intent == null)
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            
            if (isCallable(intent))
            {
                activity.startActivity(intent);
            }
            else
            {
                ZLog.i(OPENURL_TAG, "Url " + url + " is not callable");
            }
            
        } 
         catch (Exception e) 
        {
            // A null url also ends up here, because `Pattern.matcher` throws on null.
            e.printStackTrace();
            ZLog.i(OPENURL_TAG, "Exception: " + url);
        }
    }
    
    /**
     * Sends `data` as the request body with the given Content-Type. For HTTP, `setDoOutput(true)`
     * makes the connection a POST. The call blocks on network I/O, does not read the response
     * body, and catches every exception, so the caller gets no sign of failure.
     */
    public void sendPostRequest(String urlStr, String contentType, byte[] data)
    {
        try
        {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty( "Content-Type",  contentType);
            OutputStream os = null;
            try
            {
                // A failed write is only printed. The stream is still closed, and the method goes
                // on to request the response.
                os = conn.getOutputStream();
                os.write(data);
              
            }catch (Exception e)
            {
                e.printStackTrace();
            } 
            finally
            {
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Asking for the response is what sends the request.
            conn.getInputStream().close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system chooser for a text/plain `ACTION_SEND`, with `title` as the chooser
     * heading. A null `subject` or `text` leaves that extra out.
     */
    public void share(String title, String subject, String text)
    {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        
        if(subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if(text != null)
            intent.putExtra(Intent.EXTRA_TEXT, text);

        intent.setType("text/plain");    
        activity.startActivity(Intent.createChooser(intent, title));    
    }
    
    /**
     * The condition is closed before queueing, so `block()` cannot return on an earlier `open()`.
     * `open()` comes after `textAccepted` is written, so the caller reads the new verdict.
     * `mCondition` must already exist; `showTextInputPopup` creates it before installing the
     * filter that calls this method.
     */
    public boolean shouldChangeText(final String sequence, final String replacement, final int start, final int count)
    {
        textAccepted = false;
        mCondition.close();
            
        activity.view.queueEvent(new Runnable() {
            @Override
            public void run() {
                textAccepted = nativeShouldChangeText(sequence, replacement, start, count);
                mCondition.open();
            }
        });
        mCondition.block();

        return textAccepted;
    }
    
    /**
     * Appends to the static assertion text, which is kept across calls, then starts
     * `ZAssertActivity`. A second assert adds the dashed separator, the current date, a full stop
     * and newline, and then its own text after the first entry.
     */
    public void showAssert(String text)
    {
        if (ZAssertActivity.assertionText.length() > 0)
        {
            ZAssertActivity.assertionText = ZAssertActivity.assertionText + "\n --------------- \n";
        }
        Date d = new Date();
        ZAssertActivity.assertionText = ZAssertActivity.assertionText + d.toString() + ". \n";
        ZAssertActivity.assertionText = ZAssertActivity.assertionText + text;
        Intent act = new Intent(activity.getApplicationContext(), ZAssertActivity.class);
        activity.startActivity(act);
    }
    
    /** Queues the popup's answer when back or an outside touch cancels it. */
    private OnCancelListener answerOnCancel(final boolean ok)
    {
        return new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Posted to the view's queue so the native callback runs on the event thread, the
                // same way the button handlers do it.
                activity.view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        systemOKCancelPopupFinished(ok);
                    }
                });
            }
        };
    }

    /**
     * Reports true for `ok`, and false for `cancel`, back or an outside touch, through
     * `systemOKCancelPopupFinished`. Dismissal by `hideAllPopups` reports nothing.
     */
    public void showOKCancelPopup(final String title, final String description, final String ok, final String cancel)
    {
        Runnable r = new Runnable()
        {    
            @Override
            public void run() 
            {
                Builder builder = newAlertDialogBuilder(activity);
                
                builder.setTitle(title).setMessage(description);
                builder.setPositiveButton(ok, new OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.view.queueEvent(new Runnable() {

                            @Override
                            public void run() {
                                systemOKCancelPopupFinished(true);
                            }
                        });
                    }
                });
                builder.setNegativeButton(cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        activity.view.queueEvent(new Runnable() {
                            
                            @Override
                            public void run() {
                                systemOKCancelPopupFinished(false);
                            }
                        });
                    }
                });
                // Back or an outside touch answers as Cancel does.
                builder.setOnCancelListener(answerOnCancel(false));
                AlertDialog dialog = builder.create();
                
                // The listeners are set on the created dialog, so showing it adds it to `dialogs`
                // and dismissing it removes it.
                dialog.setOnShowListener(showListener);
                dialog.setOnDismissListener(dismissListener);
                dialog.show();
            }
        };
        activity.runOnUiThread(r);
    }
   
    /**
     * Single-button notice with a fixed OK label. Pressing it, or cancelling the dialog, reports
     * true through the same `systemOKCancelPopupFinished` callback.
     */
    public void showPopup(final String title, final String description)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Builder builder = newAlertDialogBuilder(activity);
                builder.setTitle(title).setMessage(description);
                builder.setNeutralButton("OK", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.view.queueEvent(new Runnable() {
                            
                            @Override
                            public void run() {
                                systemOKCancelPopupFinished(true);
                            }
                        });
                    }
                });
                // Back or an outside touch answers as OK does.
                builder.setOnCancelListener(answerOnCancel(true));
                AlertDialog dialog = builder.create();
                
                dialog.setOnShowListener(showListener);
                dialog.setOnDismissListener(dismissListener);
                dialog.show();
            }
        };
        activity.runOnUiThread(r);
    }

    /**
     * Offers only an Ok button, which posts the entered text to `systemTextPopupFinished`. Back or
     * an outside touch posts `systemPopupCanceled`, unless `type` is `POPUP_UNCANCELABLE`, in
     * which case Ok is the only way out.
     */
    public void showTextInputPopup(final String title, final String hint, final String description, final int type) 
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Builder builder = newAlertDialogBuilder(activity);
                
                builder.setTitle(title);
                // With a null or empty description, the message area is left out entirely.
                if (description != null && !description.isEmpty())
                {
                    builder.setMessage(description);
                }
                
                final EditText input = new EditText(activity);
                if (hint != null)
                {
                    input.setHint(hint);
                }
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // Keeps the full-screen landscape editor from covering the dialog.
                input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                input.setMaxLines(1); 
                builder.setView(input);
                if (type == POPUP_UNCANCELABLE)
                {
                    builder.setCancelable(false);
                }
                // Created once on the UI thread, before the filter can run, and reused by every
                // later text popup.
                if (mCondition == null)
                {
                    mCondition = new ConditionVariable();
                }

                // every edit is confirmed by the native side; a rejected edit keeps the old text
                InputFilter filter = new InputFilter() 
                {
                    @Override
                    public CharSequence filter(CharSequence sequence, int begin, int end, Spanned d, int dstart, int dend)
                    {
                        // The native side gets the whole current text, the inserted text, the
                        // start offset and the count of replaced characters; typing `b` after `a`
                        // gives (`a`, `b`, 1, 0). Returning null keeps the change, and returning
                        // the replaced span undoes it.
                        String str = sequence.subSequence(begin, end).toString();
                        if (!shouldChangeText(d.toString(), str, dstart, dend - dstart))
                        {
                            return d.subSequence(dstart, dend);    
                        }
                        else
                        {
                            return null;
                        }
                    }
                };
                input.setFilters(new InputFilter[]{filter});

                
                builder.setPositiveButton("Ok", new OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The text is read here on the UI thread, before posting, so the queued
                        // task gets a plain string rather than touching the EditText.
                        final String text = input.getText().toString();
                        ZLog.i("ZActivities", text);
                        activity.view.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                systemTextPopupFinished(text);
                            }
                        });
                    }
                });
                
                builder.setOnCancelListener(new OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        ZLog.i("ZActivities", "OnCancel");
                        activity.view.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                systemPopupCanceled();
                            }
                        });
                    }
                });
                
                AlertDialog dialog = builder.create();
                
                dialog.setOnShowListener(showListener);
                dialog.setOnDismissListener(dismissListener);
                dialog.show();
            }
        };
        activity.runOnUiThread(r);
    }

    
    /**
     * Starts the given activity class on the UI thread. Failures, such as an activity not declared
     * in the manifest, are printed rather than thrown.
     */
    public void start(final Class<?> startme)
    {
        activity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                try {
                activity.startActivity(new Intent(activity, startme));
                } catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public void startBrightcove()
    {
    }
   
    /**
     * Native receivers of popup results. Every call site posts them through
     * `activity.view.queueEvent`, so they run on the view's event thread.
     */
    native void systemOKCancelPopupFinished (boolean value);
    native void systemTextPopupFinished (String text); 
    native void systemPopupCanceled(); 
}
