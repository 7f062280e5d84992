/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived hands the message to sendNotification, which reads title, details, badgeCount
 * and picture from the data map. It then builds a tap intent that opens Activity_Splash with the
 * picture value as an extra. On Android O and later it registers the "test" channel before
 * posting, since the builder targets that channel id.
 */
package com.miterix.vatsalyakhambhat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Extra key under which the message's picture value reaches Activity_Splash.
     */
    public static final String FCM_PARAM = "picture";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData() != null) {
            sendNotification(remoteMessage);
        }
    }
    private void sendNotification(RemoteMessage message) {
        Map<String, String> data = message.getData(); String title = data.get("title");
        String details = data.get("details");
        String badgecount = data.get("badgeCount");
//Get an instance of NotificationManager//
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// Gets an instance of the NotificationManager service//
        Bundle bundle = new Bundle();
        bundle.putString(FCM_PARAM, data.get("picture"));
        Intent intent = new Intent(this, Activity_Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so tapping the notification delivers the latest picture value.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from API 26. Re-creating the "test" id on later messages keeps the
        // importance set the first time and only updates name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new
                    NotificationChannel("test", "test Notification", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setDescription("test FCM");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true); notificationChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // A missing badgeCount gives 0, and a value such as "3" becomes the number shown on the
        // badge. A non-numeric value makes parseInt throw NumberFormatException.
        int notificationCount = badgecount == null ? 0 : Integer.parseInt(badgecount);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "test");
        mBuilder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher_foreground).
                setContentIntent(contentIntent).setTicker("test")
                .setContentTitle(title) .setContentText(details)
                .setContentInfo("test"). setNumber(notificationCount).build();
        // Because the id is always 0, each new message replaces the notification already shown
        // instead of adding another.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
