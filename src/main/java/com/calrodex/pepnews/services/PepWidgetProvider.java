/*
 * Drives the home-screen news widget. onReceive records whether a broadcast came from the widget's
 * refresh button, then the base class calls onUpdate, which shows a fetching message, builds query
 * parameters from the widget news type setting and fetches the news asynchronously. A successful
 * response stores the list in the static mNewsList, which PepWidgetRemoteViewsFactory reads row by
 * row. It then rebinds every placed widget to PepWidgetService, the refresh button and the article
 * template, while a failure only changes the header text. The static fields are state shared by
 * this provider, its callbacks and the factory, and last only as long as the app process.
 */
package com.calrodex.pepnews.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.ArticleActivity;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.Data;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PepWidgetProvider extends AppWidgetProvider {

    public static final String TAG = PepWidgetProvider.class.getSimpleName();

    /**
     * Last widget id handled by the response loop, -1 until the first successful response;
     * onUpdate uses it for the early partial update.
     */
    public static int appWidgetId = -1;
    /**
     * Set once per response, before the loop, so every widget shows the same refresh time.
     */
    public static long lastUpdateTime = -1;
    public static boolean manualRefresh = false;

    public static String getTag() {
        return TAG;
    }

    /**
     * Replaced, not appended to, on each response with a body; the factory reads it directly, so a
     * new list appears once notifyAppWidgetViewDataChanged is called.
     */
    public static ArrayList<News> mNewsList = new ArrayList<>();

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static long setLastUpdateTime(long lastUpdateTime) {
        PepWidgetProvider.lastUpdateTime = lastUpdateTime;
        return lastUpdateTime;
    }

    public static int setAppWidgetId(int appWidgetId) {
        PepWidgetProvider.appWidgetId = appWidgetId;
        return appWidgetId;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast resets the flag, and a missing extra sets it to false. Only the widget's
        // own refresh button sends true. It is read before onUpdate runs.
        if (intent.getExtras() != null) {
            manualRefresh = intent.getExtras().getBoolean("manual_refresh");
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * Returns as soon as the call is queued; Retrofit on Android runs the callbacks on the main
     * thread after this method has ended.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        final PepService pepService = PepServiceGenerator.createService(PepService.class);
        // Both callbacks reuse this RemoteViews and add their changes to the ones set here.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // The flag is cleared here, so a later automatic update shows no fetching message.
        if (manualRefresh) {
            remoteViews.setTextViewText(R.id.refresh_text, context.getString(R.string.message_fetching_news_list));
            manualRefresh = false;
        }

        // The early update reaches only the last known widget, not every id in appWidgetIds. It is
        // partial, so the widget keeps its list and buttons while the news is fetched.
        if (appWidgetId != -1) {
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
        }

        Map<String, String> params = new HashMap<>();

        // An unknown type value falls back to recommended, like 0; the s and c values are the
        // stored selection strings, sent as they are.
        switch (SettingsManager.getInstance(context).getWidgetNewsType()) {
            case 0: // Recommended
                params.put("t", "recommended");
                break;

            case 1: // By categories
                params.put("t", "magazine");
                params.put("c", SettingsManager.getInstance(context).getMyCategoriesString());
                break;

            case 2: // Selected
                params.put("t", "selected");
                params.put("s", SettingsManager.getInstance(context).getMySourcesString());
                params.put("c", SettingsManager.getInstance(context).getMyCategoriesString());
                break;

            case 3: // Default
                params.put("t", "default");
                params.put("s", SettingsManager.getInstance(context).getMySourcesString());
                break;

            default:
                params.put("t", "recommended");
                break;
        }


        params.put("dt", "light");

        Call<Data> call = pepService.fetchNews(User.getCurrentUser(context).getHeaders(), params);

        if (User.getCurrentUser(context).isDevelopment()) {
            String.format("CALL: %s", call.request().url().toString());
        }

        call.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {

                if (User.getCurrentUser(context).isDevelopment()) {
                    PepWidgetProvider.getTag();
                }

                // Retrofit gives a null body for a non-2xx reply; then the old list stays, but the
                // time below is still refreshed.
                Data data = response.body();

                setLastUpdateTime(System.currentTimeMillis());

                ComponentName thisWidget = new ComponentName(context, PepWidgetProvider.class);
                // Rebinds every placed widget, not only the ids passed to onUpdate.
                int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                for (int widgetId : allWidgetIds) {

                    // After the loop appWidgetId holds the last id in the array.
                    setAppWidgetId(widgetId);

                    // Specify the service to provide data for the collection widget.  Note that we need to
                    // embed the appWidgetId via the data otherwise it will be ignored.
                    Intent serviceIntent = new Intent(context, PepWidgetService.class);
                    serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

                    remoteViews.setTextViewText(R.id.refresh_text, Utils.formatTime(context, new Date(getLastUpdateTime()) ));
                    remoteViews.setViewVisibility(R.id.refresh_progress, View.GONE);

                    if (data != null) {
                        mNewsList = data.getNewsList();
                    }

                    // Intent comparison ignores extras, so writing the whole intent into its data
                    // URI makes each widget's service intent distinct.
                    serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    remoteViews.setRemoteAdapter(widgetId, R.id.widget_titles_list, serviceIntent);

                    // Refresh intent for the refresh button on the widget
                    Intent refreshIntent = new Intent(context, PepWidgetProvider.class);
                    refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one refresh
                    // pending intent, carrying the ids given to this onUpdate call.
                    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                    refreshIntent.putExtra("manual_refresh", true);

                    // update the PendingIntent used by the refresh button
                    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                            context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);

                    // Set the news activity launch intent template for the PendingIntent
                    Intent articleIntent = new Intent(context, ArticleActivity.class);
                    PendingIntent articlePendingIntent = PendingIntent.getActivity(
                            context, 0, articleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Each row adds its article through a fill-in intent. The template only
                    // supplies the target activity, so every widget shares the same one.
                    remoteViews.setPendingIntentTemplate(R.id.widget_titles_list, articlePendingIntent);

                    // update widgets
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    // Makes the list re-query the factory, which then reads the new mNewsList.
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_titles_list);
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                if (User.getCurrentUser(context).isDevelopment()) {
                    PepWidgetProvider.getTag();
                }
                t.printStackTrace();

                // The list stays as it was; the header tells that the news could not be fetched.
                remoteViews.setTextViewText(R.id.refresh_text, context.getString(R.string.message_server_error));
                remoteViews.setViewVisibility(R.id.refresh_progress, View.GONE);
                // Reaches every placed widget, not only the last known one.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(
                        new ComponentName(context, PepWidgetProvider.class)), remoteViews);
            }
        });

        // The base implementation does nothing; the fetch is already queued.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
