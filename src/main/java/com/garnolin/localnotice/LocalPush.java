/*
 * Schedules, cancels and clears local notifications for Unity callers, with each method returning
 * a fixed status string. setLocalPush hands AlarmManager an Intent aimed at LocalPushReceiver. The
 * int key serves as the PendingIntent request code here and as the notification id once the
 * receiver posts it, so cancelLocalPush and deleteNotifiedMessage(int) must be given that same
 * key.
 */
package com.garnolin.localnotice;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalPush {

    //ローカルプッシュ設定
    public String setLocalPush(int key, int time, String title, String message,String sub,String info) {
        // Takes the application context from the current Unity activity, so
        // UnityPlayer.currentActivity must be set before any call.
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("SUB", sub);
        intent.putExtra("INFO", info);
        intent.putExtra("KEY", key);



        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // time counts seconds from now; for example, time = 3600 sets the trigger one hour after
        // the call.
        calendar.add(Calendar.SECOND, time);

        // Extras do not count in PendingIntent matching, so a second call with the same key
        // matches this one: FLAG_UPDATE_CURRENT swaps in the new texts, and set() replaces the
        // earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

        return "SetLocalPushSuccess";
    }

    //ローカルプッシュキャンセル
    public String cancelLocalPush(int key) {

        Context context = UnityPlayer.currentActivity.getApplicationContext();

        Intent intent = new Intent(context, LocalPushReceiver.class);

        // This intent has no extras, yet it matches the scheduled one, since only its target class
        // and the key as request code are compared.
        PendingIntent sender = PendingIntent.getBroadcast(context, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
        sender.cancel();

        return "CancelLocalPushSuccess";
    }

    //通知メッセージ削除
    public String deleteNotifiedMessage() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        return "DeleteNotifiedMessageSuccess";
    }

    //通知メッセージ削除
    public String deleteNotifiedMessage(int key) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(key);

        return "DeleteNotifiedMessage" + key + "Success";
    }
}
