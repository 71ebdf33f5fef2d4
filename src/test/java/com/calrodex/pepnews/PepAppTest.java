/*
 * Checks what each application start does. It subscribes the messaging topics that the stored
 * notification setting calls for, stores the instance token once the main looper runs, and creates
 * three notification channels with their names, importance and sounds.
 */
package com.calrodex.pepnews;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.calrodex.pepnews.helpers.SettingsManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(PepTestRunner.class)
public class PepAppTest {

    @Test
    public void startSubscribesTopicsPerNotificationSettingAndCreatesChannels() {
        PepApp app = (PepApp) AppHost.app();
        SettingsManager settings = SettingsManager.getInstance(app);

        // the next start of the app after notifications were turned off, then on again
        settings.setNotificationsSettings(901);
        // onCreate is called again by hand so that the new setting is read, as on the next start
        // of the process.
        app.onCreate();
        // With setting 901, only the update topic and the push topic are in the stored set.
        assertEquals(new HashSet<>(Arrays.asList("topic_news_update_v2", "news_push_notifications")), topics());
        settings.setNotificationsSettings(903);
        app.onCreate();
        // Setting 903 adds the digest topic, and the two earlier topics stay subscribed.
        assertEquals(new HashSet<>(Arrays.asList("topic_news_update_v2", "news_push_notifications", "news_digest_notifications")), topics());
        // The main looper is run first so that the token lookup's callback has stored the token
        // before it is compared.
        AppHost.idle();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), settings.getToken());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("PEP Notifikacije", manager.getNotificationChannel("ch1").getName().toString());
        NotificationChannel daily = manager.getNotificationChannel("ch2");
        assertEquals("Dnevne novosti", daily.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, daily.getImportance());
        // A channel sound is a resource URI that ends in the raw resource id, so a suffix match on
        // the id checks which file is used.
        assertTrue(daily.getSound().toString().endsWith("/" + R.raw.notification_sound_ch2));
        NotificationChannel magazine = manager.getNotificationChannel("ch3");
        assertEquals("Magazin", magazine.getName().toString());
        assertTrue(magazine.getSound().toString().endsWith("/" + R.raw.notification_sound_ch3));
    }

    /** The topics the messaging stand-in keeps for the device. */
    private static Set<String> topics() {
        // Reads the subscribed set from the preferences file named after the messaging package,
        // using the default Firebase app's context. Returns null if no topics were stored.
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).getStringSet("topics", null);
    }
}
