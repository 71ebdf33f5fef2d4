/*
 * Registers three notification channels with the system when constructed, so notifications posted
 * to CHANNEL_1, CHANNEL_2 or CHANNEL_3 take those settings. The first keeps default importance and
 * sound and shows full content on the lock screen. The other two are high importance, hide content
 * while the screen is locked, and each plays its own raw-resource sound.
 */
package com.calrodex.pepnews.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.calrodex.pepnews.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * Channel IDs that notifications must name; a new ID registers a separate channel rather than
     * changing the old one.
     */
    public static final String CHANNEL_1 = "ch1";
    public static final String CHANNEL_2 = "ch2";
    public static final String CHANNEL_3 = "ch3";

    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level first.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationHelper(Context base) {
        super(base);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        // Builds an android.resource URI from the package name and the numeric raw resource ID.
        Uri soundUri2 = Uri.parse(String.format("%s://%s/%s", ContentResolver.SCHEME_ANDROID_RESOURCE, getPackageName(), R.raw.notification_sound_ch2));
        Uri soundUri3 = Uri.parse(String.format("%s://%s/%s", ContentResolver.SCHEME_ANDROID_RESOURCE, getPackageName(), R.raw.notification_sound_ch3));

        NotificationChannel channel1 = new NotificationChannel(CHANNEL_1, "PEP Notifikacije", NotificationManager.IMPORTANCE_DEFAULT);
        channel1.setLightColor(Color.GREEN);
        channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(channel1);

        NotificationChannel channel2 = new NotificationChannel(CHANNEL_2, "Dnevne novosti", NotificationManager.IMPORTANCE_HIGH);
        channel2.setLightColor(Color.BLUE);
        channel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Once a channel exists, later calls keep its sound and importance, so changes here reach
        // only devices where the channel is new.
        channel2.setSound(soundUri2, audioAttributes);

        notificationManager.createNotificationChannel(channel2);

        NotificationChannel channel3 = new NotificationChannel(CHANNEL_3, "Magazin", NotificationManager.IMPORTANCE_HIGH);
        channel3.setLightColor(Color.BLUE);
        channel3.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel3.setSound(soundUri3, audioAttributes);

        notificationManager.createNotificationChannel(channel3);
    }


}
