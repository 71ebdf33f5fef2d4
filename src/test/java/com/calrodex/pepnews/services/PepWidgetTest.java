/*
 * Robolectric tests for the home-screen news widget: each binds widget ids to the provider, goes
 * through the configure activity, then renders the widget the way a launcher does and checks
 * titles, icons, taps, refresh and a failed refresh. configure must run before updated. configure
 * clears the provider's static news list, and updated waits until that list is filled again and
 * the widget's progress bar is gone. The Launcher shadow makes partial updates land on the view
 * the tests already hold for each id.
 */
package com.calrodex.pepnews.services;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.ArticleActivity;
import com.calrodex.pepnews.activities.WidgetActivity;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Launcher shadow stands in for the stock AppWidgetManager shadow, so every call on the
 * manager in these tests goes through it.
 */
@RunWith(PepTestRunner.class)
@Config(shadows = PepWidgetTest.Launcher.class)
public class PepWidgetTest {

    /**
     * Used both to bind widget ids and to read the receiver's widget meta-data, so it must name
     * the provider's component.
     */
    private static final ComponentName PROVIDER = new ComponentName("com.calrodex.pepnews", PepWidgetProvider.class.getName());

    /**
     * Holds the bound ids and the view last applied for each id; every helper reads widget views
     * from here.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));

    @Before
    public void setUp() {
        // a launcher's host view takes each update's list adapter; Robolectric's reapply drops it, so apply afresh
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    @Test
    public void addedWidgetShowsTheChosenNewsRefreshesAndOpensArticles() throws Exception {
        AppHost.returningUser("ba", "klix,avaz", "novosti,sport");

        // the launcher binds a new widget and opens its configure activity; the user picks "all news of my sources"
        WidgetActivity settings = configure(1, 3, false);
        // The launcher keeps a new widget only when configuration ends with RESULT_OK and the
        // widget id in the result.
        assertTrue(settings.isFinishing());
        assertEquals(RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Option 3 is saved as the widget news type, and auto update stays off because configure
        // unticked the box.
        assertEquals(3, SettingsManager.getInstance(AppHost.app()).getWidgetNewsType());
        assertFalse(SettingsManager.getInstance(AppHost.app()).isWidgetAutoUpdateEnabled());

        // klix and avaz news, newest first: title, favicon and time on each row, the update time on top
        View widget = updated(1);
        // The header's text comes first, then the last update time formatted from the provider's
        // own timestamp, then each row's title and time in row order.
        assertEquals(Arrays.asList("Pep News", Utils.formatTime(AppHost.app(), new Date(PepWidgetProvider.getLastUpdateTime())),
                "Vijeće ministara usvojilo prijedlog budžeta za narednu godinu", time(0),
                "Mačka iz Mostara postala zvijezda interneta", time(1),
                "Željezničar slavio u derbiju na Grbavici", time(2),
                "Novi električni automobili stižu u salone u BiH", time(3)), shown(widget));
        // Child 2 is the third row, an avaz item here, so its icon must come from avaz's favicon
        // resource.
        ImageView icon = list(widget).getChildAt(2).findViewById(R.id.icon);
        assertEquals(Utils.getSourceFavicon("avaz"), shadowOf(icon.getDrawable()).getCreatedFromResId());

        // a second widget is added; a tap on a title in the first one still opens its article
        configure(2, 3, false);
        // configure reset the shared news list, so widget 1 is rendered again; widget 2 is
        // rendered as well so both hosts show a list.
        widget = updated(1);
        list(updated(2));
        // The row tap sends the row's fill-in intent through the list's template, and the shadow
        // application records the activity that results.
        list(widget).performItemClick(list(widget).getChildAt(1), 1, 1);
        Intent tap = shadowOf((Application) AppHost.app()).getNextStartedActivity();
        ArticleActivity article = (ArticleActivity) AppHost.start(tap).get();
        assertEquals("Mačka iz Mostara postala zvijezda interneta", article.news.getTitle());

        // refresh fetches again, with the sources chosen since
        SettingsManager.getInstance(AppHost.app()).updateMySources(new HashSet<>(Collections.singletonList("avaz")));
        widget.findViewById(R.id.refresh).performClick();
        AppHost.idle();
        // With only avaz chosen, these fixtures give one item, so a list of size one marks the
        // refetch as done.
        AppHost.waitFor("the refreshed list", () -> PepWidgetProvider.mNewsList.size() == 1);
        widget = updated(1);
        assertEquals(Arrays.asList("Željezničar slavio u derbiju na Grbavici", time(0)), shown(list(widget)));

        // without a connection a refresh keeps both widgets' lists and buttons, and says the news wasn't fetched
        AppHost.apiUnreachable();
        widget.findViewById(R.id.refresh).performClick();
        AppHost.idle();
        // The failure is checked on both ids, because the refresh updates every widget and not
        // just the one that was tapped.
        for (int id = 1; id <= 2; id++) {
            View refreshing = widgets.getViewFor(id);
            TextView header = refreshing.findViewById(R.id.refresh_text);
            // The header text changes through a partial update, so this waits on the view the
            // Launcher shadow reapplies to.
            AppHost.waitFor("the failed refresh", () -> header.getText().toString().equals(AppHost.app().getString(R.string.message_server_error)));
            assertEquals(View.GONE, refreshing.findViewById(R.id.refresh_progress).getVisibility());
            assertTrue(refreshing.findViewById(R.id.refresh).hasOnClickListeners());
            // Still one row: the list from the last successful fetch is kept.
            assertEquals(1, list(refreshing).getAdapter().getCount());
        }
    }

    @Test
    public void eachNewsOptionFillsTheWidgetFromItsFeed() throws Exception {
        AppHost.returningUser("ba", "klix,avaz", "novosti,sport");
        // recommended (all Bosnian), my categories (all Bosnian sources), my sources and categories
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("Vijeće ministara usvojilo prijedlog budžeta za narednu godinu", "Željezničar slavio u derbiju na Grbavici",
                        "Cijene goriva ponovo rastu na pumpama u Republici Srpskoj", "Dino Merlin najavio novi album i turneju"),
                Arrays.asList("Vijeće ministara usvojilo prijedlog budžeta za narednu godinu", "Željezničar slavio u derbiju na Grbavici",
                        "Kolumna: Šta nam donosi nova godina"),
                Arrays.asList("Vijeće ministara usvojilo prijedlog budžeta za narednu godinu", "Željezničar slavio u derbiju na Grbavici"));
        // Options 0 to 2 each rebind id 2 with auto update on, and the visible titles are compared
        // with that option's feed.
        for (int option = 0; option < expected.size(); option++) {
            configure(2, option, true);
            ListView rows = list(updated(2));
            List<String> titles = new ArrayList<>();
            // Only rows laid out within the 1000-pixel cell are children, which is why the
            // expected lists are short.
            for (int i = 0; i < rows.getChildCount(); i++) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
            assertEquals("option " + option, expected.get(option), titles);
        }
    }

    /** The home screen applies a partial update to the views it already shows for the widget. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // reapply changes the existing view in place, so progress and error texts from
                // partial updates show up on the view that getViewFor returns.
                views.reapply(AppHost.app(), getViewFor(id));
            }
        }
    }

    /** Binds a widget as the launcher does when it is added, and goes through its configure activity. */
    private WidgetActivity configure(int id, int option, boolean autoUpdate) throws Exception {
        // Binding comes first, as on a home screen, so the provider has an id to update once the
        // activity saves.
        widgets.bindAppWidgetId(id, PROVIDER);
        // Without this reset, updated could pass on news left from an earlier fetch.
        PepWidgetProvider.mNewsList = new ArrayList<>();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configureActivity())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetActivity settings = (WidgetActivity) AppHost.start(intent).get();
        settings.optionsSpinner.setSelection(option);
        // Idling lets the spinner's selection callback run before the save.
        AppHost.idle();
        // A click toggles the box, so it is clicked only when its state differs from the wanted
        // one.
        if (settings.autoUpdateCheckBox.isChecked() != autoUpdate) {
            settings.autoUpdateCheckBox.performClick();
        }
        settings.saveButton.performClick();
        AppHost.idle();
        return settings;
    }

    /** The configure activity the widget's provider info names, as the launcher reads it. */
    private static ComponentName configureActivity() throws Exception {
        PackageManager packages = AppHost.app().getPackageManager();
        ActivityInfo receiver = packages.getReceiverInfo(PROVIDER, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(packages, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Steps past the document start to the root element, whose android:configure attribute
        // names the activity.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        return new ComponentName(PROVIDER.getPackageName(), xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
    }

    /**
     * Waits for the provider's answer, then fills the widget's list as the launcher does: through the
     * RemoteViews service the list names, with the rows laid out on a home screen cell.
     */
    private View updated(int id) throws Exception {
        // A finished update needs a view for the id, a non-empty news list and a hidden progress
        // bar; the bar alone is not enough, since it is also hidden before a fetch starts.
        AppHost.waitFor("the widget's news", () -> widgets.getViewFor(id) != null && !PepWidgetProvider.mNewsList.isEmpty()
                && widgets.getViewFor(id).findViewById(R.id.refresh_progress).getVisibility() == View.GONE);
        View widget = widgets.getViewFor(id);
        ListView list = list(widget);
        // The ListView keeps the service intent that the RemoteViews adapter was set with in a
        // private field, so it is read by reflection.
        Intent service = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mRemoteAdapter"), "mIntent");
        // The service has to tell widgets apart, so its intent must carry this widget's id.
        assertEquals(id, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Binds the widget service directly and wraps the binder it returns as the factory a
        // launcher would call.
        final IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(Robolectric.setupService(PepWidgetService.class).onBind(service));
        // The factory loads its rows here; getCount and getViewAt depend on this call.
        factory.onDataSetChanged();
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                try {
                    return factory.getCount();
                } catch (Exception e) {
                    // Remote-call failures are rethrown as assertion errors so the test fails
                    // instead of getting an empty list.
                    throw new AssertionError(e);
                }
            }

            @Override
            public Object getItem(int position) {
                // Nothing in these tests reads items, only counts and views.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                try {
                    // Each row's RemoteViews is inflated against the list, as a launcher does.
                    return factory.getViewAt(position).apply(parent.getContext(), parent);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Measuring and laying out at an exact 1000 by 1000 makes the ListView create its row
        // children; before that getChildCount is 0.
        widget.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 1000, 1000);
        return widget;
    }

    private static ListView list(View widget) {
        return widget.findViewById(R.id.widget_titles_list);
    }

    private static List<String> shown(View view) {
        return AppHost.visibleTexts(view);
    }

    private static String time(int row) {
        // Reads the provider's list, so row numbers match the widget only after updated has run
        // for the current fetch.
        return Utils.formatTimeForWidget(PepWidgetProvider.mNewsList.get(row).getDate());
    }
}
