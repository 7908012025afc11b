/*
 * Calls LocalPush the way the game's C# would and prints every result. It schedules two
 * notifications, fires every queued alarm and lists what was posted, then deletes one, schedules
 * and cancels a third, and clears the rest.
 */
package com.garnolin.localnotice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Unity game's part: starts the player activity and calls LocalPush as the game's C# does.
 * Run with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Building the player activity sets UnityPlayer.currentActivity before LocalPush is used.
        Context context = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalPush push = new LocalPush();

        System.out.println(push.setLocalPush(1, 10, "Stamina", "Your stamina is full", "Game", "1"));
        System.out.println(push.setLocalPush(2, 20, "Event", "The event starts now", "Game", "2"));
        // Fires alarms until none are left; idling after each one lets the receiver post before
        // the next alarm fires.
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            ShadowLooper.idleMainLooper();
        }
        // Prints each posted id with its title and text, for example "1: Stamina - Your stamina is
        // full".
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println(posted.getId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println(push.deleteNotifiedMessage(1));
        System.out.println(push.setLocalPush(3, 30, "Bonus", "Your daily bonus is ready", "Game", "3"));
        // Key 3's alarm is cancelled before it fires, so no third notification is ever posted.
        System.out.println(push.cancelLocalPush(3));
        System.out.println(push.deleteNotifiedMessage());
    }
}
