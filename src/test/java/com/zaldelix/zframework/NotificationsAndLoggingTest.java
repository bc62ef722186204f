/*
 * Checks local pushes from scheduling to display, and the logging of several services. A scheduled
 * push is followed from the alarm it sets through the broadcast that alarm fires, the notification
 * that broadcast posts and the intent the notification opens. Direct sendNotification calls show
 * which bundle keys fill the text, title, id, tap payload and sound. Logs are read back from
 * ShadowLog by tag. ZLog is switched on only inside a try block, so later tests see it off.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldelix.thieves.amazon.R;
import com.zaldelix.zframework.pushes.LocalPushBroadcastReceiver;
import com.zaldelix.zframework.pushes.ZPushes;
import com.zaldelix.zframework.pushes.ZPushesLocalScheduler;
import com.zaldelix.zframework.rewards.Rewards;
import com.zaldelix.zframework.utils.ZLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndLoggingTest extends LaunchedTest {

    private Notification posted(int id) {
        // The shadow NotificationManager keeps posted notifications by id, and this returns the
        // one posted under the given id.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null", so a failed assertion shows a readable
        // value.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void scheduledPushBecomesANotificationThatOpensTheApp() {
        ZPushesLocalScheduler scheduler = service(ZView.PushLocalScheduler);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Taken before scheduling, so the trigger time can be checked with a 5000 ms margin.
        long now = System.currentTimeMillis();
        scheduler.schedule(42, "Your thieves are back", 3600, true);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is given in seconds: 3600 s is 3,600,000 ms after now.
        assertEquals(now + 3600000, alarm.getTriggerAtMs(), 5000);
        // The intent saved in the alarm's PendingIntent is the one Android would broadcast when
        // the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalPushBroadcastReceiver.class.getName(), fired.getComponent().getClassName());

        activity.sendBroadcast(fired);
        // Runs the main looper so the receiver handles the broadcast and posts the notification.
        idle();
        // The notification is posted under id 1, while the scheduled 42 travels as the requestCode
        // extra checked below.
        Notification notification = posted(1);
        // Without a title in the push, the title is "Game".
        assertEquals("Game", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Your thieves are back", text(notification, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_notif, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ZActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("", tap.getCharSequenceExtra("p").toString());
        assertEquals(42, tap.getIntExtra("requestCode", 0));

        // Cancelling with the same code removes the alarm.
        scheduler.cancel(42);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void pushExtrasChooseTextTitleIdCodeAndSound() {
        // Both "PAYLOAD" and "message" are present; the payload key wins even in upper case.
        Bundle first = new Bundle();
        first.putString("PAYLOAD", "from payload");
        first.putString("message", "not this");
        first.putString("title", "Hi");
        first.putInt("uniqueID", 7);
        first.putString("p", "abcdef");
        // With sounds turned off, no default sound flag is set.
        first.putBoolean(ZPushes.SOUNDS_KEY, false);
        ZPushes.sendNotification(activity, first);
        Notification notification = posted(7);
        assertEquals("from payload", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Hi", text(notification, Notification.EXTRA_TITLE));
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        assertEquals("abcdef", shadowOf(notification.contentIntent).getSavedIntent().getCharSequenceExtra("p").toString());

        // An empty payload is passed over, so the upper-case "MESSAGE" key supplies the text.
        Bundle second = new Bundle();
        second.putString("payload", "");
        second.putString("MESSAGE", "from message");
        second.putInt("uniqueID", 8);
        // The six-character p above arrives unchanged, but this five-character one arrives as an
        // empty extra.
        second.putString("p", "abcde");
        ZPushes.sendNotification(activity, second);
        notification = posted(8);
        assertEquals("from message", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Game", text(notification, Notification.EXTRA_TITLE));
        assertEquals("", shadowOf(notification.contentIntent).getSavedIntent().getCharSequenceExtra("p").toString());

        // "Content" also feeds the text, and with no uniqueID the notification goes under id 1.
        Bundle third = new Bundle();
        third.putString("Content", "from content");
        ZPushes.sendNotification(activity, third);
        assertEquals("from content", text(posted(1), Notification.EXTRA_TEXT));
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each entry becomes "priority message" plus the throwable's message when there is
            // one, so lines compare against the Log constants.
            lines.add(item.type + " " + item.msg + (item.throwable == null ? "" : " " + item.throwable.getMessage()));
        }
        return lines;
    }

    @Test
    public void loggingIsOffUntilEnabledThenEachServiceLogs() {
        // Logging starts off: this call writes nothing under the tag.
        ZLog.i("Test", "hidden");
        assertTrue(logs("Test").isEmpty());
        ZLog.setEnabled(true);
        // The finally block switches logging off again even when an assertion fails.
        try {
            Exception problem = new Exception("problem");
            ZLog.d("Test", "d");
            ZLog.i("Test", "i", problem);
            ZLog.v("Test", "v");
            ZLog.w("Test", "w");
            ZLog.e("Test", "e", problem);
            assertEquals(Arrays.asList(Log.DEBUG + " d", Log.INFO + " i problem", Log.VERBOSE + " v",
                    Log.WARN + " w", Log.ERROR + " e problem"), logs("Test"));

            // Events are logged under the "REWARDS" tag, and a value adds " VALUE n".
            Rewards rewards = new Rewards(activity, activity.view);
            rewards.event("level_won", false);
            rewards.eventWithValue("coins", 5, false);
            assertFalse(rewards.canShowInterstitial());
            assertEquals(Arrays.asList(Log.INFO + " EVENT level_won", Log.INFO + " EVENT coins VALUE 5"), logs("REWARDS"));

            controller.pause().stop().start();
            // containsAll because the lifecycle may log other lines under the same tag.
            assertTrue(logs("ZAnalytics").containsAll(Arrays.asList(Log.INFO + " session stopped", Log.INFO + " session started")));

            final List<Throwable> handedOn = new ArrayList<Throwable>();
            // The default handler is swapped for one that records what it receives, and the
            // controller is made after the swap.
            Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    handedOn.add(throwable);
                }
            });
            new ZDeadThreadController().uncaughtException(Thread.currentThread(), problem);
            // Restored before the assertions, so a failing assertion cannot leave the recording
            // handler in place.
            Thread.setDefaultUncaughtExceptionHandler(before);
            assertSame(problem, handedOn.get(0));
            // The controller logs one line and hands the same throwable on to the default handler.
            assertEquals(1, logs("ZDeadThreadController").size());
        } finally {
            ZLog.setEnabled(false);
        }
    }
}
