/*
 * Builds and posts the notification when an alarm set by LocalPush fires. It reads the texts and
 * key from the intent's extras, makes the app's launch activity the tap target and uses the app
 * icon for both icons. It then posts under the key as id, so a later alarm with the same key
 * replaces a notification that is still shown.
 */
package com.garnolin.localnotice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class LocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

                String title = intent.getStringExtra("TITLE");
                String message = intent.getStringExtra("MESSAGE");
                String sub = intent.getStringExtra("SUB");
                String info = intent.getStringExtra("INFO");
                // A missing KEY extra falls back to 0, which then becomes the id the notification
                // is posted under.
                int key = intent.getIntExtra("KEY",0);


                Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // All notifications share request code 0 and one tap PendingIntent, which stays valid
                // for every notification shown.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                PackageManager packageManager = context.getPackageManager();

                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                    // Without application info there is no icon to use, so this alarm ends with no
                    // notification shown.
                    return;
                }
                int smallIcon = applicationInfo.icon;
                // The same icon resource id serves as the small icon and, decoded to a bitmap, as
                // the large icon.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), smallIcon);



                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(smallIcon);
                builder.setTicker(title);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setSubText(sub);
                builder.setContentInfo(info);
                builder.setLargeIcon(bmp);
                builder.setWhen(System.currentTimeMillis());
                // DEFAULT_ALL applies the default sound, vibration and lights, and auto-cancel
                // removes the notification once it is tapped.
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setAutoCancel(true);


                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(key,builder.build());
    }
}
