/*
 * Supplies the rows of the widget's news list from PepWidgetProvider.mNewsList, a static list the
 * provider replaces on each fetch. It keeps no data of its own, so onDataSetChanged has nothing to
 * load. Each row shows time, title and source icon and carries its article as a fill-in intent
 * that the provider's template launches.
 */
package com.calrodex.pepnews.services;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;

public class PepWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public static final String NEWS_LIST = "news";
    public static final String TITLES_LIST = "titles";
    public static final String SOURCES_LIST = "sources";
    public static final String DATES_LIST = "dates";
    public static final String TAG = PepWidgetRemoteViewsFactory.class.getSimpleName();

    public Context context;

    public PepWidgetRemoteViewsFactory(Context context, Intent intent) {

        this.context = context;
        // The intent's widget id is not read: every widget shows the same shared list.
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return PepWidgetProvider.mNewsList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // A fetch can replace the list between getCount and this call, so a position past the end
        // gets no row.
        if (position >= PepWidgetProvider.mNewsList.size()) { return null; }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_item);

        News news = PepWidgetProvider.mNewsList.get(position);

        remoteViews.setTextViewText(R.id.time, Utils.formatTimeForWidget(news.getDate()));
        remoteViews.setTextViewText(R.id.title, news.getTitle());
        remoteViews.setImageViewResource(R.id.icon, Utils.getSourceFavicon(news.getSource()));

        Intent fillInIntent = new Intent();
        // Merged into the provider's template, so a tap opens ArticleActivity with the article
        // under article_news.
        fillInIntent.putExtra("article_news", PepWidgetProvider.mNewsList.get(position));

        remoteViews.setOnClickFillInIntent(R.id.row, fillInIntent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and marked unstable, since each fetch swaps the whole list.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
