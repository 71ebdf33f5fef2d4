/*
 * Tests that drive MainActivity3 as a user would, through its bottom bar, tabs, drawer, search,
 * pull to refresh, live updates and back key. Each test checks what the news list shows against
 * what the server answers when the tests query it directly over HTTP with the same parameters. A
 * test starts from open, or from returningUser followed by launch and follow, and calls settle
 * after every action, so that assertions read the feed only once main.loading is false and the
 * list has laid out. scrolled reads the rows one adapter position at a time, because RecyclerView
 * binds only rows near the viewport. server, get and titles build the expected titles from the
 * answer's JSON "newsList" array.
 */
package com.calrodex.pepnews.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepApp;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.services.DataService;
import com.calrodex.pepnews.services.FBMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 411 by 891 dp, so the layouts and the number of rows that fit
 * at once are the same on every run.
 */
@RunWith(PepTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivity3Test {

    /** Sources of three countries, 27 items on the server: more than two pages. */
    private static final String MANY = "klix,avaz,depo,nezavisne,radiosarajevo,oslobodjenje,ekskluziva,capitalba,b92,blicrs,kurirrs,"
            + "novostirs,telegrafrs,mozzartsport,autoblogrs,danasrs,indexhr,jutarnjihr,vecernjihr,24satahr,nethr,bughr,autonethr";
    /**
     * Four of MANY's Bosnian sources; tests append it after "s=" to build the query whose answer
     * the feed must show.
     */
    private static final String MINE = "klix,avaz,depo,capitalba";

    @Test
    public void recommendedFeedFillsTheHeaderAndTheList() throws Exception {
        MainActivity3 main = open("klix,avaz,radiosarajevo");
        JsonObject answer = server("t=recommended&p=1&dt=light");
        List<String> list = titles(answer.getAsJsonArray("newsList"));

        // Adapter position 0 is the header row, which holds three horizontal lists: the first
        // takes the answer's first newsList item, and the others take bonusList1 and bonusList2.
        MainActivity3.HeaderViewHolder header = (MainActivity3.HeaderViewHolder) main.newsRecycler.findViewHolderForAdapterPosition(0);
        assertEquals(list.subList(0, 1), scrolled(header.headerRecycler1, R.id.news_title));
        assertEquals(titles(answer.getAsJsonArray("bonusList1")), scrolled(header.headerRecycler2, R.id.news_title));
        assertEquals(titles(answer.getAsJsonArray("bonusList2")), scrolled(header.headerRecycler3, R.id.news_title));
        // the answer's first item leads the headlines; under the header row the list's rows show the rest
        assertEquals(list.subList(1, list.size()), scrolled(main.newsRecycler, R.id.news_title));
        // The recommended feed uses the magazine row layout; the "all" feed uses news_item_1, as
        // bottomBarAndTabsSwitchTheFeed checks.
        assertEquals(R.layout.magazin_news_item, main.layoutId);
        assertEquals(View.GONE, main.infoIndicator.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheFeed() throws Exception {
        // on mobile data with images off, the rows show no image
        WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off and images turned off before open, so the very first load already
        // sees mobile data.
        wifi.setWifiEnabled(false);
        SettingsManager.getInstance(AppHost.app()).setLoadImages(false);
        MainActivity3 main = open("klix,avaz,radiosarajevo");
        List<String> titles = scrolled(main.newsRecycler, R.id.news_title);
        // The first row's share count as shown; after the refresh it must be larger, because of
        // the share recorded below.
        int shares = Integer.parseInt(scrolled(main.newsRecycler, R.id.news_shares).get(0));
        main.newsRecycler.scrollToPosition(1);
        AppHost.idle();
        // the first news row is row 1, under the header
        long id = main.newsData.getNewsList().get(0).getId();
        // The baseline count, so that shares recorded by earlier tests don't satisfy the wait
        // below.
        int recorded = sharesRecorded(id);
        MainActivity3.NewsItemViewHolder row = (MainActivity3.NewsItemViewHolder) main.newsRecycler.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, row.imageLayout.getVisibility());
        // The long click on the card must lead to a share that the server records for this id; the
        // wait's condition compares the count against the baseline.
        row.cardView.performLongClick();
        AppHost.waitFor("the share", () -> sharesRecorded(id) > recorded);

        // back on Wi-Fi, the refreshed rows show their images again
        wifi.setWifiEnabled(true);
        pullToRefresh(main);
        settle(main);
        // The refresh keeps the same items in the same order; only the counts and the image
        // visibility change.
        assertEquals(titles, scrolled(main.newsRecycler, R.id.news_title));
        assertTrue(Integer.parseInt(scrolled(main.newsRecycler, R.id.news_shares).get(0)) > shares);
        main.newsRecycler.scrollToPosition(1);
        AppHost.idle();
        assertEquals(View.VISIBLE, ((MainActivity3.NewsItemViewHolder) main.newsRecycler.findViewHolderForAdapterPosition(1)).imageLayout.getVisibility());
    }

    @Test
    public void adRowsComeBetweenNewsRowsAndHeaderDotsFollowTheHeadlines() throws Exception {
        // A user in the "yu" region with one Bosnian and one Serbian source.
        AppHost.returningUser("yu", "klix,b92", "novosti,sport");
        MainActivity3 main = (MainActivity3) AppHost.follow(AppHost.launch().get()).get();
        settle(main);
        // ads come on, as the remote config's load_ads turns them on; the next feed shown has an ad
        // row after every four news rows, and every item still has its row
        ((PepApp) main.getApplication()).setLoadAds(true);
        tapBottom(main, R.id.action_all);
        tapBottom(main, R.id.action_recommended);
        // Each pass scrolls to the last row, which may ask for the next page, and settle waits for
        // it; the loop ends when the feed reports no more pages.
        while (main.hasMore) {
            scrolled(main.newsRecycler, R.id.news_title);
            settle(main);
        }
        List<String> items = new ArrayList<>();
        for (News news : main.newsData.getNewsList()) {
            // Entries with id -1 have no news title of their own, so they are left out here, just
            // as rows with an empty title are dropped from rows below.
            if (news.getId() != -1) {
                items.add(news.getTitle());
            }
        }
        List<String> rows = scrolled(main.newsRecycler, R.id.news_title);
        rows.removeIf(String::isEmpty);
        assertEquals(items, rows);
        // Position 0 is the header and positions 1 to 4 are the first four news rows, so position
        // 5 must hold the ad view.
        main.newsRecycler.scrollToPosition(5);
        AppHost.idle();
        assertNotNull(main.newsRecycler.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.native_ad_view));

        // an editor sends a notification for an item: the refreshed header has one more headline and dot
        News notified = main.newsData.getNewsList().get(0);
        int headlines = main.newsData.getHeadlines().size();
        // The notification marks this item on the server, and the finally block clears the mark
        // and saves the item again, so later tests see the item unchanged.
        DataService.sendNotification(String.valueOf(notified.getId()), false);
        try {
            pullToRefresh(main);
            settle(main);
            assertEquals(headlines + 1, main.newsData.getHeadlines().size());
            main.newsRecycler.scrollToPosition(0);
            AppHost.idle();
            // The header draws one dot per headline, so the dot count follows the headline count.
            assertEquals(headlines + 1, ((MainActivity3.HeaderViewHolder) main.newsRecycler.findViewHolderForAdapterPosition(0)).dotsLayout.getChildCount());
        } finally {
            notified.notificationSent = false;
            DataService.editNews(notified);
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPages() throws Exception {
        MainActivity3 main = open(MANY);
        tapBottom(main, R.id.action_all);
        // l=100 asks for the whole feed in one answer; it is the order the paged list must end up
        // in, and the size check makes sure paging actually happens.
        List<String> all = titles(server("t=default&l=100&s=" + MANY).getAsJsonArray("newsList"));
        assertTrue(all.size() > 20);

        // a pull to refresh while the next page is on its way is skipped, and that page still goes at the end
        List<Runnable> answers = AppHost.holdAnswers();
        // Scrolling to the last row starts the next page's load, which the assertion on
        // main.loading confirms.
        main.newsRecycler.scrollToPosition(main.newsAdapter.getItemCount() - 1);
        AppHost.idle();
        assertTrue(main.loading);
        pullToRefresh(main);
        // The page's held answer is run only after the pull, and main-thread callbacks are then
        // flushed, so the page arrives after the skipped refresh.
        AppHost.waitFor("the next page", () -> !answers.isEmpty());
        answers.forEach(Runnable::run);
        AppHost.mainThreadCallbacks();

        while (main.hasMore) {
            scrolled(main.newsRecycler, R.id.news_title);
            settle(main);
        }
        assertEquals("Nema više članaka", main.infoView.getText().toString());
        // Equality in order shows that nothing was reloaded twice and that the held page went at
        // the end.
        assertEquals(all, scrolled(main.newsRecycler, R.id.news_title));
    }

    @Test
    public void emptyAnswerAndNoNetworkShowTheirMessages() throws Exception {
        MainActivity3 main = open("n1info");
        tapBottom(main, R.id.action_all);
        // The source n1info has no items on the server, so the feed must show the empty message
        // rather than an empty list.
        assertEquals(0, server("t=default&s=n1info").getAsJsonArray("newsList").size());
        assertEquals(View.VISIBLE, main.errorView.getVisibility());
        assertEquals("Trenutno nema članaka", main.errorView.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The active network is replaced with a disconnected Wi-Fi one, so the next activity
        // starts offline; the previous value is kept to restore later.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity3 offline = (MainActivity3) AppHost.start(new Intent(AppHost.app(), MainActivity3.class)).get();
        assertEquals(View.VISIBLE, offline.errorView.getVisibility());
        assertEquals("Nema internet konekcije", offline.errorView.getText().toString());

        // With the network restored, a pull to refresh must hide the error and fill the list.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        pullToRefresh(offline);
        settle(offline);
        assertEquals(View.GONE, offline.errorView.getVisibility());
        assertFalse(scrolled(offline.newsRecycler, R.id.news_title).isEmpty());
    }

    @Test
    public void bottomBarAndTabsSwitchTheFeed() throws Exception {
        MainActivity3 main = open(MINE);

        tapBottom(main, R.id.action_all);
        assertEquals(R.layout.news_item_1, main.layoutId);
        // The "all" feed has nine category tabs; tab 2 is tagged "sport" and adds c=sport to the
        // query.
        assertEquals(9, main.tabLayout.getTabCount());
        assertShows(main, "t=default&s=" + MINE);
        tapTab(main, 2);
        assertEquals("sport", main.tabLayout.getTabAt(2).getTag());
        assertShows(main, "t=default&c=sport&s=" + MINE);

        tapBottom(main, R.id.action_hot);
        assertEquals(R.layout.magazin_news_item, main.layoutId);
        assertEquals("8 sati", main.tabLayout.getTabAt(0).getText().toString());
        for (JsonElement item : server("t=hot&i=8").getAsJsonArray("newsList")) {
            // Every item of the first hot tab must be at most 8 hours old: 8 × 3,600,000 ms.
            assertTrue(System.currentTimeMillis() - item.getAsJsonObject().get("date").getAsLong() <= 8 * 3600000L);
        }
        int day = assertShows(main, "t=hot&i=8").size();
        tapTab(main, 2);
        // Tab 2 asks for i=168, that is 7 × 24 hours, so it must show more items than the 8-hour
        // tab.
        assertTrue(assertShows(main, "t=hot&i=168").size() > day);

        tapBottom(main, R.id.action_video_news);
        assertShows(main, "t=video&vt=latest&s=" + MINE);
        tapTab(main, 1);
        assertShows(main, "t=video&vt=hot");

        tapBottom(main, R.id.action_magazine);
        // The magazine item opens another activity rather than switching the feed, so the bottom
        // bar stays on video.
        assertEquals(MagazineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.bottomNav.getMenu().findItem(R.id.action_video_news).isChecked());

        tapBottom(main, R.id.action_recommended);
        // Recommended has no tabs, so the tab bar is hidden.
        assertEquals("recommended", main.newsType);
        assertEquals(View.GONE, main.tabLayout.getVisibility());
    }

    @Test
    public void drawerFeedsSendTheirFilters() throws Exception {
        MainActivity3 main = open(MINE);

        // Each drawer feed sends its own filter (mt, vt, it) on top of the user's sources; a
        // single source replaces s with that source alone.
        tapDrawer(main, "Sve vijesti");
        assertShows(main, "t=default&s=" + MINE);
        tapDrawer(main, "Mediji");
        assertShows(main, "t=default&mt=media&s=" + MINE);
        tapDrawer(main, "Vijesti s videom");
        assertShows(main, "t=default&vt=video&s=" + MINE);
        tapDrawer(main, "Foto galerije");
        assertShows(main, "t=default&it=gallery&s=" + MINE);
        tapDrawer(main, "moje vijesti");
        assertEquals("#moje vijesti", main.titleView.getText().toString());
        assertShows(main, "t=selected&c=novosti,sport&s=" + MINE);
        tapDrawer(main, "DEPO.ba");
        assertEquals("DEPO.ba", main.titleView.getText().toString());
        assertShows(main, "t=default&s=depo");
        // Every row of the DEPO.ba feed must name DEPO.ba as its source.
        assertEquals(Collections.singleton("DEPO.ba"), new HashSet<>(scrolled(main.newsRecycler, R.id.news_source_text)));
    }

    @Test
    public void drawerStoredListsShowWhatTheServerStillHas() throws Exception {
        AppHost.returningUser("ba", MINE, "novosti,sport");
        SettingsManager settings = SettingsManager.getInstance(AppHost.app());
        // Id 9999 is absent from the server, so only 1 and 3 are asked for and shown, and the
        // stored set loses 9999 once the list has been shown.
        settings.saveNotifications(new HashSet<>(Arrays.asList("1", "3", "9999")));
        settings.addToArchive(2L);
        settings.addToArchive(5L);
        MainActivity3 main = (MainActivity3) AppHost.follow(AppHost.launch().get()).get();
        settle(main);

        tapDrawer(main, "obavještenja");
        assertEquals("#obavještenja", main.titleView.getText().toString());
        assertShows(main, "t=distinct&ids=1,3");
        assertEquals(new HashSet<>(Arrays.asList("1", "3")), settings.getNotifications());
        tapDrawer(main, "arhiva");
        assertShows(main, "t=distinct&ids=2,5");
        tapDrawer(main, "sačuvano");
        // Nothing is saved, so the saved list shows its empty message instead of rows.
        assertEquals("Nemate sačuvanih članaka", main.errorView.getText().toString());
    }

    @Test
    public void drawerAppItemsOpenTheirScreens() throws Exception {
        MainActivity3 main = open("klix,depo");

        tapDrawer(main, "Uredi izvore");
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The source editor is opened with settings_type 1 and request code 101, so its result
        // comes back to this activity.
        assertEquals(1, edit.intent.getIntExtra("settings_type", 0));
        assertEquals(101, edit.requestCode);
        tapDrawer(main, "Kontaktirajte nas");
        ReportErrorFragment contact = (ReportErrorFragment) main.getSupportFragmentManager().findFragmentByTag(ReportErrorFragment.TAG);
        assertTrue(contact.isAdded());
        contact.dismiss();
        tapDrawer(main, "Ocijeni aplikaciju");
        assertEquals("market://details?id=com.calrodex.pepnews", shadowOf(main).getNextStartedActivity().getDataString());
        // Tapping "rate" also stores that the user rated the app.
        assertTrue(SettingsManager.getInstance(main).getUserRatedApp());
        tapDrawer(main, "Preporuči aplikaciju");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        tapDrawer(main, "Moj magazin");
        assertEquals(MagazineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapDrawer(main, "Nova verzija");
        assertEquals("Imate instaliranu najnoviju verziju", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchShowsSuggestionsResultsAndNoResult() throws Exception {
        MainActivity3 main = open("klix,avaz");
        openSearch(main);
        assertEquals("Pretraži vijesti…", main.searchView.getQueryHint().toString());
        // Typing "grb" filters the stored suggestions down to the one that starts with it.
        assertEquals(Arrays.asList("grbavica"), suggestions(main, "grb"));

        // a new query takes the place of one suggestion, so the stored list doesn't grow
        int stored = SettingsManager.getInstance(main).getSearchSuggestions().size();
        main.searchView.setQuery("Budžet", true);
        settle(main);
        assertEquals(stored, SettingsManager.getInstance(main).getSearchSuggestions().size());
        // The query is lowercased both for the title and for the q parameter, which is URL-encoded
        // as UTF-8.
        assertEquals("budžet", main.titleView.getText().toString());
        assertShows(main, "t=search&q=" + URLEncoder.encode("budžet", "UTF-8"));
        openSearch(main);
        // The submitted query is now offered for its own prefix.
        assertEquals(Arrays.asList("budžet"), suggestions(main, "budž"));

        main.searchView.setQuery("xqzw", true);
        settle(main);
        // A query with no matches shows the no-result message.
        assertEquals("Nema rezultata pretrage", main.errorView.getText().toString());
    }

    @Test
    public void liveUpdateFetchesNewIdsAndMergesThemOnTop() throws Exception {
        MainActivity3 main = open(MANY);
        tapBottom(main, R.id.action_all);
        Set<Long> shown = new HashSet<>();
        for (News news : main.newsData.getNewsList()) {
            shown.add(news.getId());
        }
        List<String> fresh = new ArrayList<>();
        StringBuilder ids = new StringBuilder();
        for (JsonElement element : server("t=default&l=100&s=" + MANY).getAsJsonArray("newsList")) {
            JsonObject item = element.getAsJsonObject();
            // The first two server items not yet in the list, in server order; ids gets a trailing
            // comma, e.g. "101,102,".
            if (!shown.contains(item.get("id").getAsLong()) && fresh.size() < 2) {
                fresh.add(item.get("title").getAsString());
                ids.append(item.get("id").getAsLong()).append(',');
            }
        }
        Bundle message = new Bundle();
        message.putString("news", ids.toString());
        // A push message whose "news" key carries those ids goes straight to the messaging
        // service.
        Robolectric.setupService(FBMessagingService.class).onMessageReceived(new RemoteMessage(message));
        AppHost.waitFor("the update", () -> main.updateButton.getVisibility() == View.VISIBLE);
        // Two new ids give the "2 nove vijesti" label on the update button.
        assertEquals("2 nove vijesti", main.updateText.getText().toString());

        main.updateButton.performClick();
        AppHost.idle();
        // After the tap, the two new items lead the list.
        assertEquals(fresh, scrolled(main.newsRecycler, R.id.news_title).subList(0, 2));
        // the feed's next pages still follow: every item once
        while (main.hasMore) {
            scrolled(main.newsRecycler, R.id.news_title);
            settle(main);
        }
        List<String> rows = scrolled(main.newsRecycler, R.id.news_title);
        List<String> all = titles(server("t=default&l=100&s=" + MANY).getAsJsonArray("newsList"));
        assertEquals(new HashSet<>(all), new HashSet<>(rows));
        // Equal sets plus equal sizes mean every item appears exactly once, with no duplicates
        // from the merge.
        assertEquals(all.size(), rows.size());
    }

    @Test
    public void backClosesTheDrawerReturnsToRecommendedAndAsksTwice() throws Exception {
        MainActivity3 main = open("klix,avaz");
        tapBottom(main, R.id.action_hot);
        // With the drawer open, the first back closes only the drawer and the feed stays on hot.
        main.drawerLayout.openDrawer(GravityCompat.START);
        slideDrawer(main);
        main.onBackPressed();
        slideDrawer(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("hot", main.newsType);

        // A back press outside recommended returns to recommended and checks its bottom bar item.
        main.onBackPressed();
        settle(main);
        assertEquals("recommended", main.newsType);
        assertTrue(main.bottomNav.getMenu().findItem(R.id.action_recommended).isChecked());

        // On recommended, the first back press only shows a toast, and a second one finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Pritisnite ponovo za izlaz", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A returning user in Bosnia with these sources opens the app; the feed has answered. */
    private static MainActivity3 open(String sources) throws Exception {
        // Region "ba" matches the calrodex_region header that server sends, so the expected
        // answers come from the same region.
        AppHost.returningUser("ba", sources, "novosti,sport");
        MainActivity3 main = (MainActivity3) AppHost.follow(AppHost.launch().get()).get();
        settle(main);
        return main;
    }

    private static void settle(MainActivity3 main) {
        // The first wait covers the current load; the 100 ms of idle time lets the list lay out,
        // which may start a next page, and the second wait covers that load.
        AppHost.waitFor("the server's answer", () -> !main.loading);
        // lets the list lay out its rows, which may ask for the next page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHost.waitFor("the server's answer", () -> !main.loading);
    }

    /** The feed shows what the server answers for these parameters, and that is not nothing. */
    private static List<String> assertShows(MainActivity3 main, String query) throws Exception {
        List<String> expected = titles(server(query).getAsJsonArray("newsList"));
        // The query is the failure message; the non-empty check keeps an empty feed from passing
        // against an empty answer.
        assertFalse(query, expected.isEmpty());
        assertEquals(query, expected, scrolled(main.newsRecycler, R.id.news_title));
        return expected;
    }

    /** A text of each news row of a list, scrolled through one by one as the user would (header and placeholders left out). */
    private static List<String> scrolled(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and the looper idled, so its view holder exists
            // before it is read.
            list.scrollToPosition(i);
            AppHost.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Only news rows with a visible card are counted, so the header and rows whose card is
            // hidden give no text.
            if (holder instanceof MainActivity3.NewsItemViewHolder
                    && ((MainActivity3.NewsItemViewHolder) holder).cardView.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    private static void tapBottom(MainActivity3 main, int id) {
        // The bottom bar item is found by its menu item id inside the bottom bar and clicked, and
        // the new feed is then awaited.
        main.bottomNav.findViewById(id).performClick();
        settle(main);
    }

    private static void tapTab(MainActivity3 main, int index) {
        main.tabLayout.getTabAt(index).view.performClick();
        settle(main);
    }

    private static void openSearch(MainActivity3 main) {
        main.findViewById(R.id.action_search).performClick();
        AppHost.idle();
        // The search action must expand its view before any query can be typed.
        assertTrue(main.optionsMenu.findItem(R.id.action_search).isActionViewExpanded());
    }

    /** Types into the search field and reads the suggestions it offers. */
    private static List<String> suggestions(MainActivity3 main, String typed) {
        // submit=false only filters the suggestions; nothing is searched.
        main.searchView.setQuery(typed, false);
        List<String> offered = new ArrayList<>();
        Cursor cursor = main.suggestionsAdapter.getCursor();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Column 1 of the suggestions cursor holds the suggestion text.
            offered.add(cursor.getString(1));
        }
        return offered;
    }

    /** Opens the drawer and taps the item with the given title, scrolling the drawer to it. */
    private static void tapDrawer(MainActivity3 main, String title) {
        main.drawerLayout.openDrawer(GravityCompat.START);
        slideDrawer(main);
        RecyclerView items = (RecyclerView) main.navView.getChildAt(0);
        View item = null;
        // The drawer list binds only visible rows, so it is scrolled one position at a time until
        // a view with that title is found.
        for (int i = 0; item == null && i < items.getAdapter().getItemCount(); i++) {
            items.scrollToPosition(i);
            AppHost.idle();
            item = AppHost.find(items, title);
        }
        // The title's own view may have no click listener, so the search climbs parents up to the
        // row that handles the click.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        slideDrawer(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        settle(main);
    }

    /** Slides the drawer to its end: Robolectric draws nothing, so the draw pass's computeScroll calls are made here. */
    private static void slideDrawer(MainActivity3 main) {
        // 30 frames of 20 ms each, 600 ms in all, so the open or close animation reaches its end.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.drawerLayout.computeScroll();
        }
    }

    /** Drags the list down from its top, as a finger pulls to refresh. */
    private static void pullToRefresh(MainActivity3 main) throws Exception {
        main.newsRecycler.scrollToPosition(0);
        AppHost.idle();
        SwipeRefreshLayout layout = main.swipeRefresh;
        long start = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger goes down at y=50 and moves from 60 to 1500 in steps of 30, with times
        // start+y; that drag is far past the distance that triggers a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int y = 60; y <= 1500; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 1600, MotionEvent.ACTION_UP, x, 1500, 0));
        // One second of idle time lets the spinner's animation run before its end is reported
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's animation but draws nothing, so the end that the draw
        // pass reports to the spinner (and the layout to its listener) is reported here.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    /** How many shares of an item the server has recorded. */
    private static int sharesRecorded(long id) {
        try {
            String records = get(new URL("http://api.example/__records").openConnection());
            // Splitting with limit -1 keeps trailing pieces, so n matches give n+1 pieces: two
            // records give 3−1=2; the comma after the id keeps id 12 from matching 123.
            return records.split("\"newsId\": " + id + ",", -1).length - 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the stand-in server answers for a query, asked over plain HTTP. */
    private static JsonObject server(String query) throws Exception {
        URLConnection connection = new URL("http://api.example/via/api/v4/news?" + query).openConnection();
        connection.setRequestProperty("calrodex_region", "ba");
        return JsonParser.parseString(get(connection)).getAsJsonObject();
    }

    private static String get(URLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the whole stream one token; try-with-resources closes both
            // the stream and the scanner.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static List<String> titles(JsonArray items) {
        List<String> titles = new ArrayList<>();
        for (JsonElement item : items) {
            // Titles keep the answer's order, which the tests compare against the rows.
            titles.add(item.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }
}
