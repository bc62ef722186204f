/*
 * Drives the activities, keyboard and review services and checks what reaches Android and the
 * engine. Dialogs are found through ShadowAlertDialog and their buttons clicked, then the main
 * looper is idled so the posted engine calls run. Started activities are read back from the shadow
 * activity, and URL handlers are made to resolve by registering them with the shadow package
 * manager. Engine calls are checked by exact text, by count or by waiting for them.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZActivitiesTest extends LaunchedTest {

    /**
     * Clicks a button on the newest dialog, then idles the main looper so the answer reaches the
     * engine.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void popupsAnswerTheEngineAndAllCanBeHidden() throws Exception {
        ZActivities activities = service(ZView.ActivitiesJNIKey);
        activities.showPopup("Title", "Text");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(popup).getTitle());
        assertEquals("Text", shadowOf(popup).getMessage());
        // The single button of a plain popup reports true.
        click(AlertDialog.BUTTON_NEUTRAL);
        Engine.await("systemOKCancelPopupFinished(true)");

        activities.showOKCancelPopup("Quit?", "Progress is kept", "Yes", "No");
        click(AlertDialog.BUTTON_NEGATIVE);
        activities.showOKCancelPopup("Quit?", "Progress is kept", "Yes", "No");
        click(AlertDialog.BUTTON_POSITIVE);
        awaitCount("systemOKCancelPopupFinished(true)", 2);
        assertEquals(1, count("systemOKCancelPopupFinished(false)"));
        activities.showOKCancelPopup("Quit?", "Progress is kept", "Yes", "No");
        // Back on an OK/Cancel popup reports false, but back on a plain popup reports true, giving
        // totals of 2 false and 3 true.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        activities.showPopup("Title", "Text");
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        awaitCount("systemOKCancelPopupFinished(false)", 2);
        awaitCount("systemOKCancelPopupFinished(true)", 3);

        activities.showPopup("A", "a");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        activities.showPopup("B", "b");
        View decor = activity.getWindow().getDecorView();
        idle();
        // Clearing the flags shows that hiding the popups turns fullscreen back on.
        decor.setSystemUiVisibility(0);
        activities.hideAllPopups();
        // Idled twice so work posted from within posted work also runs.
        idle();
        idle();
        assertFalse(first.isShowing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void textInputChecksEachEditWithTheEngine() throws Exception {
        ZActivities activities = service(ZView.ActivitiesJNIKey);
        activities.showTextInputPopup("Name", "your name", "", ZActivities.POPUP_NORMAL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty message no message view exists, and the edit field is the dialog's view.
        assertNull(dialog.findViewById(android.R.id.message));
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("your name", input.getHint().toString());
        input.append("ab");
        Engine.refuseText = true;
        input.append("c");
        assertEquals("ab", input.getText().toString());
        // Each edit first asks the engine with the current text, the inserted text, the position
        // and a fourth value. A refusal leaves the field at "ab".
        assertEquals(Arrays.asList("nativeShouldChangeText(, ab, 0, 0)", "nativeShouldChangeText(ab, c, 2, 0)"),
                calls("nativeShouldChangeText"));
        click(AlertDialog.BUTTON_POSITIVE);
        Engine.await("systemTextPopupFinished(ab)");

        activities.showTextInputPopup("Name", null, "Up to 8 letters", ZActivities.POPUP_NORMAL);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Up to 8 letters", shadowOf(dialog).getMessage());
        dialog.onBackPressed();
        idle();
        Engine.await("systemPopupCanceled()");

        // An uncancelable dialog ignores back; the 100 ms wait checks that no late cancel arrives.
        activities.showTextInputPopup("Name", null, null, ZActivities.POPUP_UNCANCELABLE);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
        Thread.sleep(100);
        assertEquals(1, count("systemPopupCanceled()"));
    }

    @Test
    public void keyboardFieldChecksEditsAndReportsReturn() throws Exception {
        ZKeyboardManager keyboard = service(ZView.KeyboardManagerJNIKey);
        keyboard.txt.append("left over");
        // prepare clears text left in the field.
        keyboard.prepare();
        assertEquals("", keyboard.txt.getText().toString());
        // Cleared so the list holds only calls from the next edits.
        Engine.clear();
        keyboard.txt.append("hi");
        // The keyboard field's check omits the current text, and an accepted edit is followed by
        // nativeOnTextChanged.
        assertEquals(Arrays.asList("nativeShouldChangeText(hi, 0, 0)", "nativeOnTextChanged(hi)"), Engine.calls());

        Engine.refuseText = true;
        keyboard.txt.append("x");
        assertEquals("hi", keyboard.txt.getText().toString());
        // The third call, after the two made for "hi".
        assertEquals("nativeShouldChangeText(x, 2, 0)", Engine.calls().get(2));
        Engine.refuseText = false;
        // A newline is not inserted; it reports return instead, and no second text change follows.
        keyboard.txt.append("\n");
        assertEquals("hi", keyboard.txt.getText().toString());
        Engine.await("nativeReturnPressed()");
        assertEquals(1, count("nativeOnTextChanged(hi)"));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        keyboard.hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void reviewRequestReportsTheChoice() throws Exception {
        ZReviewRequest review = service(ZView.ReviewRequestJNIKey);
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            review.showReviewRequest("Rate us", "Enjoying it?", "Later", "Yes", "Never");
            assertEquals("Yes", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
            click(button);
        }
        // Waits for the last of the four expected calls so the whole list is present before it is
        // compared.
        awaitCount("pressedDontAsk()", 2);
        assertEquals(Arrays.asList("pressedYes()", "pressedDontAsk()", "pressedRemindMeLater()", "pressedDontAsk()"),
                calls("pressed"));
    }

    @Test
    public void assertScreenShowsEachTextAfterItsDate() {
        ZActivities activities = service(ZView.ActivitiesJNIKey);
        // A static field, so it is cleared of text from earlier tests.
        ZAssertActivity.assertionText = "";
        activities.showAssert("first");
        activities.showAssert("second");
        Intent started = nextStarted();
        assertEquals(ZAssertActivity.class.getName(), started.getComponent().getClassName());
        ZAssertActivity screen = Robolectric.buildActivity(ZAssertActivity.class, started).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        String text = ((TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0)).getText().toString();
        // Each entry is a date line ending in the year, ". " and a newline, then the text; a
        // dashed line separates entries.
        assertTrue(text, text.matches("\\w{3} \\w{3} .+ \\d{4}\\. \nfirst\n --------------- \n\\w{3} \\w{3} .+ \\d{4}\\. \nsecond"));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void openUrlStartsWhatCanOpenIt() {
        ZActivities activities = service(ZView.ActivitiesJNIKey);
        String page = "https://www.facebook.com/12345";
        String video = "https://www.youtube.com/watch?v=abcdefghijk";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.viewer";
        handler.activityInfo.name = "Viewer";
        // Registered as resolvable: the web page, the video page, the app's own URI and the custom
        // action; the example.com URL is not.
        for (Intent intent : new Intent[] {view(page), view(video), view("fb://page/12345"), new Intent("some.ACTION")}) {
            packages.addResolveInfoForIntent(intent, handler);
        }

        activities.openUrl(page);
        assertEquals(page, nextStarted().getDataString());
        // Once a process with this name is running, the same page opens as the app's own URI
        // instead.
        ActivityManager.RunningAppProcessInfo facebook = new ActivityManager.RunningAppProcessInfo();
        facebook.processName = "com.facebook.katana";
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(facebook));
        activities.openUrl(page);
        assertEquals("fb://page/12345", nextStarted().getDataString());

        activities.openUrl(video);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(video, started.getDataString());

        // The host becomes the action and query pairs become extras; "broken", with no '=', is
        // dropped.
        activities.openUrl("intent://some.ACTION?key=value&broken");
        started = nextStarted();
        assertEquals("some.ACTION", started.getAction());
        assertEquals(Collections.singleton("key"), started.getExtras().keySet());
        assertEquals("value", started.getStringExtra("key"));

        activities.openUrl("https://example.com/nothing-opens-this");
        assertNull(nextStarted());
    }

    @Test
    public void systemServicesReachAndroid() throws Exception {
        ZActivities activities = service(ZView.ActivitiesJNIKey);
        // Wraps a text/plain send in a chooser titled with the first argument; a null subject
        // leaves that extra out.
        activities.share("Tell a friend", "A game", "Play it");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Tell a friend", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("A game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play it", send.getStringExtra(Intent.EXTRA_TEXT));
        activities.share("Tell a friend", null, "Play it");
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));

        activities.start(ZAssertActivity.class);
        assertEquals(ZAssertActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Nothing is registered for this URI, so it is not callable.
        assertFalse(activities.isCallable(view("market://details?id=x")));
        assertFalse(activities.isRunning("com.example.other"));

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        activities.enableVibrator();
        assertTrue(shadowOf(vibrator).isVibrating());
        activities.disableVibrator();
        assertFalse(shadowOf(vibrator).isVibrating());

        try (TestServer server = new TestServer(null)) {
            // Sends the bytes as a POST with the given content type.
            activities.sendPostRequest(server.url(), "application/json", "{\"score\":3}".getBytes(StandardCharsets.UTF_8));
            assertEquals("POST", server.method);
            assertEquals("application/json", server.contentType);
            assertEquals("{\"score\":3}", server.body);
        }

        // exit finishes the activity.
        activities.exit();
        assertTrue(activity.isFinishing());
    }
}
