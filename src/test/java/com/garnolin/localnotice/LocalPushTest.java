/*
 * Checks how LocalPush schedules alarms and how LocalPushReceiver posts notifications, running
 * under Robolectric and reading results from the shadowed alarm and notification managers. Each
 * test starts the Unity player activity. It then either inspects the alarms that setLocalPush
 * queues, or fires them and drains the main looper so the receiver posts its notification. The
 * tests cover the alarm type, trigger time and extras, replacement by key, the notification's
 * fields, what a tap does, and the results of cancelLocalPush and deleteNotifiedMessage.
 */
package com.garnolin.localnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    /**
     * JUnit builds a new test class instance for each test, so every test starts with its own
     * LocalPush.
     */
    private final LocalPush localPush = new LocalPush();
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startUnity() {
        // Building the activity runs its onCreate, which stores it in UnityPlayer.currentActivity,
        // so that static is set before any test calls LocalPush.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Firing sends the alarm's pending intent, and idling the main looper then delivers the
     * broadcast, so the receiver's notification exists when this returns. Callers must have
     * scheduled at least one alarm.
     */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    private void post(int key, String title) {
        // The 60-second delay never has to pass, because fireNextAlarm fires the alarm at once.
        localPush.setLocalPush(key, 60, title, "message", "sub", "info");
        fireNextAlarm();
    }

    /**
     * Reads the extras of the intent wrapped in the alarm's pending intent, which is where
     * setLocalPush put them.
     */
    private static Bundle extras(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getExtras();
    }

    @Test
    public void setLocalPushSchedulesWakeupAlarmForReceiver() {
        // The delay is given in seconds, so 3600 must land 3,600,000 ms after the call, and the
        // two clock reads around the call bound that window.
        long before = System.currentTimeMillis();
        assertEquals("SetLocalPushSuccess", localPush.setLocalPush(7, 3600, "title", "message", "sub", "info"));
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 3600 * 1000L && alarm.getTriggerAtMs() <= after + 3600 * 1000L);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalPushReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("title", intent.getStringExtra("TITLE"));
        assertEquals("message", intent.getStringExtra("MESSAGE"));
        assertEquals("sub", intent.getStringExtra("SUB"));
        assertEquals("info", intent.getStringExtra("INFO"));
        assertEquals(7, intent.getIntExtra("KEY", -1));
    }

    @Test
    public void schedulingSameKeyAgainReplacesAlarmAndExtras() {
        localPush.setLocalPush(7, 3600, "old", "message", "sub", "info");
        localPush.setLocalPush(7, 60, "new", "message", "sub", "info");

        // Scheduling key 7 a second time must leave a single alarm, and that alarm must carry the
        // second call's extras.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("new", extras(alarms.peekNextScheduledAlarm()).getString("TITLE"));
    }

    @Test
    public void firedAlarmPostsNotificationUnderKey() {
        post(7, "title");

        // The key given to setLocalPush becomes the notification id.
        Notification notification = notifications.getNotification(7);
        assertEquals("title", notification.tickerText.toString());
        assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("sub", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("info", notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        assertEquals(R.drawable.app_icon, notification.icon);
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.DEFAULT_ALL, notification.defaults);
        // Masking checks only the auto-cancel bit, so other flags may also be set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void laterNotificationWithSameKeyReplacesIt() {
        post(7, "first");
        post(7, "second");

        // Both posts use id 7, so the second must replace the first rather than add another.
        assertEquals(1, notifications.size());
        assertEquals("second", notifications.getNotification(7).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void broadcastWithoutKeyPostsUnderIdZero() {
        // Sends the broadcast straight to the receiver with no KEY extra and expects it to fall
        // back to id 0.
        app.sendBroadcast(new Intent(app, LocalPushReceiver.class).putExtra("TITLE", "title"));
        ShadowLooper.idleMainLooper();

        assertNotNull(notifications.getNotification(0));
    }

    @Test
    public void tappingOlderNotificationStartsLauncherActivity() throws Exception {
        post(1, "first");
        post(2, "second");

        // Posting key 2 after key 1 must not stop key 1's tap intent from opening the launcher
        // activity.
        notifications.getNotification(1).contentIntent.send();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cancelLocalPushRemovesOnlyThatKeysAlarm() {
        localPush.setLocalPush(1, 60, "one", "message", "sub", "info");
        localPush.setLocalPush(2, 120, "two", "message", "sub", "info");

        assertEquals("CancelLocalPushSuccess", localPush.cancelLocalPush(1));

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, extras(alarms.peekNextScheduledAlarm()).getInt("KEY"));
        // Firing the one alarm that remains posts key 2, so key 1 must still have no notification.
        fireNextAlarm();
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void deleteNotifiedMessageRemovesAll() {
        post(1, "one");
        post(2, "two");
        assertEquals(2, notifications.size());

        assertEquals("DeleteNotifiedMessageSuccess", localPush.deleteNotifiedMessage());

        // Calling with no key must clear both posted notifications, taking the count from 2 to 0.
        assertEquals(0, notifications.size());
    }

    @Test
    public void deleteNotifiedMessageWithKeyRemovesOnlyThatOne() {
        post(1, "one");
        post(2, "two");

        // The result string includes the key, so key 1 gives DeleteNotifiedMessage1Success.
        assertEquals("DeleteNotifiedMessage1Success", localPush.deleteNotifiedMessage(1));

        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(2));
    }
}
