/*
 * Turns Firebase data messages into app notifications. onMessageReceived reads four payload keys
 * and picks one path: news ids with titles become a digest notification, ids without titles are
 * rebroadcast to the app, and an article JSON with a type becomes a single-article notification.
 * That notification appears only if it passes the user's notification setting, read history, mode
 * and locale filters. Settings, read articles and the record of shown notifications all go through
 * the SettingsManager singleton. The single-article notification has a save action, which
 * NotificationBroadcastReceiver handles through the shared NEWS_ID extra and a notification id
 * taken from the article id.
 */
package com.calrodex.pepnews.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.calrodex.pepnews.PepApp;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.ArticleActivity;
import com.calrodex.pepnews.activities.MagazineActivity;
import com.calrodex.pepnews.activities.MainActivity3;
import com.calrodex.pepnews.activities.SettingsActivity;
import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.JsonDateTypeAdapter;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FBMessagingService extends FirebaseMessagingService {

    /**
     * Values of the payload's type key; showNewsNotification compares against TYPE_FORCE when the
     * user picked force-only notifications.
     */
    public final static String TYPE_AUTOMATIC = "automatic";
    public final static String TYPE_SELECTIVE = "selective";
    public final static String TYPE_FORCE = "force";

    /**
     * Extra key under which the raw news ids string from the payload is rebroadcast.
     */
    public final static String UPDATE_NEWS_IDS = "update_news_ids";

    public PepApp mApp;

    /**
     * Action and extra of the save button's broadcast; NotificationBroadcastReceiver reads NEWS_ID
     * back as a long.
     */
    public static final String NOTIFICATION_READ_LATER_RECEIVER = "com.calrodex.pepnews.NOTIFICATION_READ_LATER_RECEIVER";
    public static final String NEWS_ID = "news_id";

    /**
     * Ids win over an article: a payload with both news and newsJson never shows the
     * single-article notification. A payload with neither, or with newsJson but no type, is
     * dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        mApp = (PepApp) getApplicationContext();

        // A null message or a null data map ends handling with nothing shown.
        if (remoteMessage == null)
            return;

        Map<String, String> data = remoteMessage.getData();

        if (data == null)
            return;

        String newsIds = data.get("news");
        String type = data.get("type");
        String newsJson = data.get("newsJson");
        String titlesJson = data.get("titlesJson");

        if (newsIds != null) { // handle news update notification data

            if (titlesJson != null) {
                showTitlesNotification(titlesJson, newsIds);
            } else {
                // With no titles the ids are only rebroadcast, handed to whatever receiver listens
                // for this action string.
                Intent intent = new Intent("notification_update_news_receiver");
                intent.putExtra(UPDATE_NEWS_IDS, newsIds);

                // A failure in getCurrentUser or sendBroadcast is reported to Crashlytics and
                // swallowed, so message handling still returns normally.
                try {
                    // Development users never get the broadcast.
                    if (!User.getCurrentUser(FBMessagingService.this).isDevelopment()) {
                            sendBroadcast(intent);
                    }

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
            }

        } else if (newsJson != null && type != null) { // handle news notification data
            showNewsNotification(newsJson, type);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SettingsManager.getInstance(getApplicationContext()).setToken(token);
    }

    /**
     * Shows a digest of several titles. Tapping it opens the magazine with the given ids, or the
     * main screen when the ids are null. Below Jelly Bean, or with notifications off, it does
     * nothing.
     */
    public final void showTitlesNotification(String titlesJson, String newsIds) {

        // Checked before parsing, so with notifications off the JSON is never read.
        if(SettingsManager.getInstance(FBMessagingService.this).getNotificationsSettings() == Constants.NOTIFICATIONS_OFF) {
                return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Type stringListType = new TypeToken<List<String>>() {}.getType();
            // Gson throws on text that is not a JSON array of strings.
            List<String> titlesList = new Gson().fromJson(titlesJson, stringListType);

            // An empty array shows nothing.
            if (titlesList.size() > 0) {

                // Takes characters 9 to 11 of the millisecond timestamp as a request code, for
                // example 1700000123456 gives "345". The range is 0 to 999, and the code repeats
                // every 10 seconds.
                int requestCode = Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(9, 12));

                // intent to handle notification click
                Intent intent = null;
                // onMessageReceived only passes non-null ids, so from there the magazine branch is
                // the one taken; the ids string goes through unchanged as the news_ids extra.
                if (newsIds != null) {
                    intent = new Intent(FBMessagingService.this, MagazineActivity.class)
                            .putExtra("news_ids", newsIds)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(FBMessagingService.this, MainActivity3.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                // Extras are not part of pending-intent matching, so the changing request code is
                // what keeps a new digest from reusing an earlier pending intent with other ids;
                // FLAG_ONE_SHOT lets a tap fire only once.
                PendingIntent contentIntent = PendingIntent.getActivity(FBMessagingService.this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

                // Only the first title goes into the collapsed text, quoted and followed by a
                // fixed suffix; the title line is a fixed string.
                String notificationText = String.format("\"%s\", i jo\u0161...", titlesList.get(0));
                String bigTextTitles = "Ne propustite! Odabrano samo za Vas...";

                // Builds an android.resource URI from the package name and the raw resource id.
                // The digest always uses it, unlike showNewsNotification, which checks the sound
                // setting first.
                Uri uri = Uri.parse(String.format("%s://%s/%s", ContentResolver.SCHEME_ANDROID_RESOURCE, getPackageName(), R.raw.notification_sound_ch3));

                // setup default notification
                final NotificationCompat.Builder b = new NotificationCompat.Builder(FBMessagingService.this, "ch3")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(FBMessagingService.this, R.color.orange))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSound(uri)
                        .setContentTitle(bigTextTitles)
                        .setContentText(notificationText)
                        .setNumber(5)
                        .setContentIntent(contentIntent);

                // The expanded form lists every title on its own line; the badge number and the
                // summary count are constants, not the list size.
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                        .setBigContentTitle(bigTextTitles)
                        .setSummaryText(String.format("+%d naslova", 20));

                for (String title : titlesList) {
                    inboxStyle.addLine(title);
                }

                b.setStyle(inboxStyle);

                Notification notification = b.build();

                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is always 0, so each new digest replaces the previous one
                // instead of stacking.
                notificationManager.notify(0, notification);
            }
        }
    }

    /**
     * Shows one article. The filters run in order: NOTIFICATIONS_OFF blocks everything,
     * already-read articles are skipped, then the mode rules, then the source must be allowed for
     * the user's locale. Each failed check returns silently.
     */
    public final void showNewsNotification(@NonNull String newsJson,
                                      @NonNull String type) {

        // The same Date adapter as the Retrofit client, so News parses the same way from a push as
        // from the API.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateTypeAdapter()).create();
        News news = gson.fromJson(newsJson, News.class);

        // Gson returns null for an empty document.
        if (news == null) {
             return;
        }

        if(SettingsManager.getInstance(FBMessagingService.this).getNotificationsSettings() == Constants.NOTIFICATIONS_OFF) {
                return;
        }

        // Read articles are stored as strings, so the id is converted before the lookup.
        if (SettingsManager.getInstance(FBMessagingService.this).getReadArticles().contains(String.valueOf(news.getId()))) {
            return;
        }

        // NOTIFICATIONS_FORCE lets through only force messages. NOTIFICATIONS_SELECTIVE requires both
        // the category and the source to be among the user's choices. Any other code passes at this
        // point.
        switch (SettingsManager.getInstance(FBMessagingService.this).getNotificationsSettings()) {
            case Constants.NOTIFICATIONS_FORCE:
                if (!TYPE_FORCE.equals(type)) { // not a force notification
                    return;
                }
                break;
            case Constants.NOTIFICATIONS_SELECTIVE:
                if (!SettingsManager.getInstance(FBMessagingService.this).getMyCategories().contains(news.getCategory())) {
                    return;
                }

                if (!SettingsManager.getInstance(FBMessagingService.this).getMySources().contains(news.getSource())) {
                    return;
                }
                break;
        }

        Set<String> allowedSources = new HashSet<>();

        // A locale other than the four listed leaves the set empty, so for non-development users
        // no article passes the source check below.
        switch (SettingsManager.getInstance(FBMessagingService.this).getUserLocale()) {
            case "ba":
                allowedSources.addAll(Arrays.asList(getResources().getStringArray(R.array.ba_sources_array)));
                break;
            case "me":
                allowedSources.addAll(Arrays.asList(getResources().getStringArray(R.array.me_sources_array)));
                break;
            case "rs":
                allowedSources.addAll(Arrays.asList(getResources().getStringArray(R.array.rs_sources_array)));
                break;
            case "hr":
                allowedSources.addAll(Arrays.asList(getResources().getStringArray(R.array.hr_sources_array)));
                break;
        }

        // Development users skip only this source check, not the filters above.
        if (!User.getCurrentUser(FBMessagingService.this).isDevelopment()) {
            if (!allowedSources.contains(news.getSource())) {
                return;
            }
        }

        // add notification to db
        SettingsManager.getInstance(FBMessagingService.this).addToNotifications(news.getId());

        // addToNotifications runs before any intent or builder work, so the article stays recorded
        // even if building or notifying fails below.
        Intent openIntent = new Intent(FBMessagingService.this, MainActivity3.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent contentIntent = new Intent(FBMessagingService.this, ArticleActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The whole News object travels as the article_news extra, the same key the widget rows
        // use, so ArticleActivity receives it the same way from either.
        contentIntent.putExtra("article_news", news);
        contentIntent.putExtra("from_notification", true);

        Intent settingsIntent = new Intent(FBMessagingService.this, SettingsActivity.class);
        settingsIntent.putExtra("settings_type", SettingsActivity.EDIT_NOTIFICATIONS);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // prepare notification intents; the read-later intent names the manifest's receiver, so it
        // is delivered after this service has stopped
        Intent readLaterIntent = new Intent(FBMessagingService.this, NotificationBroadcastReceiver.class).setAction(NOTIFICATION_READ_LATER_RECEIVER);
        // getId() is a Long; the receiver reads it with getLongExtra and cancels by its int value,
        // matching the notify id below.
        readLaterIntent.putExtra(NEWS_ID, news.getId());

        // prepare pending intents
        int requestCode = Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(9, 12));

        // All three pending intents share one request code but stay distinct, because their
        // intents name different components.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(FBMessagingService.this, requestCode, contentIntent, PendingIntent.FLAG_ONE_SHOT);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has the same request code.
        // This matters because the code, in the range 0 to 999, repeats every 10 seconds, as
        // computed above.
        PendingIntent readLaterPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), requestCode, readLaterIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // getActivities starts both, settings on top of a fresh main screen, so going back from
        // settings lands in the app.
        Intent[] pendingIntentList = new Intent[2];
            pendingIntentList[0] = openIntent;
            pendingIntentList[1] = settingsIntent;

        PendingIntent settingsPendingIntent = PendingIntent.getActivities(
                FBMessagingService.this, requestCode, pendingIntentList, PendingIntent.FLAG_ONE_SHOT);

        // show notification
        Uri uri = Uri.parse(String.format("%s://%s/%s", ContentResolver.SCHEME_ANDROID_RESOURCE, getPackageName(), R.raw.notification_sound_ch2));

        // Channel ch2 decides how the notification is shown on API 26 and later; the sound is set
        // to null when the user turned notification sounds off.
        final NotificationCompat.Builder b = new NotificationCompat.Builder(FBMessagingService.this, "ch2")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(FBMessagingService.this, R.color.maroon))
                .setContentTitle(Utils.getDisplaySource(news.getSource()))
                .setContentText(news.getTitle())
                .setAutoCancel(true)
                .setSound(!SettingsManager.getInstance(FBMessagingService.this).isNotificationsSoundEnabled() ? null : uri)
                .addAction(R.drawable.ic_save_notification, getString(R.string.label_save), readLaterPendingIntent)
                .addAction(R.drawable.ic_edit_notifications, getString(R.string.label_notifications), settingsPendingIntent)
                .setContentIntent(contentPendingIntent);

        if (DeviceInfo.isModernVersion()) {
            b.setStyle(new NotificationCompat.BigTextStyle());
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Build and notify failures are recorded to Crashlytics and swallowed.
        try {
            Notification notification = b.build();
            // The article id as notification id makes a repeated push of the same article replace
            // its notification and lets the save action cancel it; intValue keeps the low 32 bits,
            // exactly as the receiver's cast does.
            notificationManager.notify(news.getId().intValue(), notification);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }
}
