/*
 * Delivers a Firebase data message to MyFirebaseMessagingService as a MESSAGING_EVENT intent
 * carrying title, details, picture and badgeCount extras, then inspects the notification manager.
 * Exactly one notification must be posted, with the title and text copied over, its number taken
 * from badgeCount, and a content intent that starts Activity_Splash with the picture URL.
 */
package com.miterix.vatsalyakhambhat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void dataMessagePostsOneNotificationThatOpensTheSplash() {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Holiday").putExtra("details", "School closed on Monday")
                .putExtra("picture", "https://school-portal.example/files/news1.png").putExtra("badgeCount", "3");
        // startCommand passes the intent to the service's onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Holiday", shadowOf(notification).getContentTitle().toString());
        assertEquals("School closed on Monday", shadowOf(notification).getContentText().toString());
        // The badgeCount extra is the string "3", read into the notification's number.
        assertEquals(3, notification.number);
        // The PendingIntent's shadow keeps the Intent it was made from.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity_Splash.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://school-portal.example/files/news1.png", opens.getStringExtra("picture"));
    }
}
