/*
 * Handles the save action of an article notification: it reads the article id from the NEWS_ID
 * extra, saves it through SettingsManager and cancels the notification posted under that id cast
 * to int.
 */
package com.calrodex.pepnews.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrodex.pepnews.helpers.SettingsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = NotificationBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // A missing extra yields 0, which is still saved and cancelled.
            long newsId = intent.getLongExtra(FBMessagingService.NEWS_ID, 0);
            SettingsManager.getInstance(context).saveArticle(newsId);

            NotificationManager manager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel((int) newsId);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }
}
