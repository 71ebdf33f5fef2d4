/*
 * Runs the app's main news feed. User choices from the intent extras, drawer, bottom bar, tabs and
 * search become filter fields, which are sent as query parameters through the Retrofit service,
 * and the returned articles are shown in a RecyclerView. Control goes from startApp to
 * applyNewsType, which builds the tab row and reaches updateScreen either directly or through the
 * tab listener. updateScreen resets paging and calls loadNewsPage, whose callback hands the page
 * to updateNewsList or, for background updates, to NewsReceiver. The loading flag keeps one
 * request in flight, pageNumber and hasMore drive infinite scroll, and replaceList makes a
 * pull-to-refresh prepend instead of append. Updates announced by broadcast wait in pendingNews
 * until the user merges them.
 */
package com.calrodex.pepnews.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.InfoFragment;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.helpers.AppInfo;
import com.calrodex.pepnews.helpers.AppStyle;
import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.CyrillicLatinConverter;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.SmoothLinearLayoutManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.Data;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.models.pojo.ApiSettings;
import com.calrodex.pepnews.services.DataService;
import com.calrodex.pepnews.services.PepService;
import com.calrodex.pepnews.services.PepServiceGenerator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity3 extends BaseActivity {
    /**
     * Action string of the broadcast that registerUpdateReceiver listens for; such an intent
     * carries the new article ids in its "update_news_ids" extra.
     */
    public static final String UPDATE_NEWS_RECEIVER = "notification_update_news_receiver";
    public final String logTag = MainActivity3.class.getSimpleName();

    /**
     * Views looked up once in bindViews; every handler below assumes they are non-null, so
     * bindViews has to run before any listener fires or any page loads.
     */
    public TextView titleView, errorView, infoView, updateText, updateCloseView;
    public ImageView logoImage, localeImage;
    public RecyclerView newsRecycler;
    /**
     * Holds the NewsAdapter created in bindViews; setLayoutType attaches it again every time the
     * layout manager changes.
     */
    public RecyclerView.Adapter newsAdapter;
    /**
     * Replaced by setLayoutType; the scroll listener calls findFirstVisibleItemPosition on it,
     * which works for the grid too because GridLayoutManager extends LinearLayoutManager.
     */
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;
    public BroadcastReceiver updateReceiver;
    public AppBarLayout appBar;
    public Toolbar toolbar;
    public NavigationView navView;
    public DrawerLayout drawerLayout;
    public Menu optionsMenu;
    /**
     * Articles found by a background update that are not yet on screen. showUpdateInfo reports
     * their count on updateButton, mergePendingNews moves them into the list, and updateScreen
     * discards them when the feed is reset.
     */
    public ArrayList<News> pendingNews;
    public FrameLayout updateButton, infoIndicator;
    public Button errorButton;
    public View bottomNavView, bottomNavPlaceholder;
    public BottomNavigationView bottomNav;
    public TabLayout tabLayout;

    /**
     * The single data object shared with NewsAdapter and updateDots; it is created once in
     * bindViews and afterwards only changed in place (clear, add, remove), so the adapter always
     * sees the current contents.
     */
    public Data newsData;
    /**
     * pageNumber is the page the next loadNewsPage asks for: clearFilters and updateScreen set it
     * to 1, a handled response raises it, and 0 leaves the "p" parameter out. layoutId is the row
     * layout picked by setLayoutType, read when rows are created and bound.
     */
    public int pageNumber, layoutId;
    /**
     * Set when a request is sent; the development-only toasts subtract it from the current time to
     * show the round trip in milliseconds.
     */
    public long requestTime;
    /**
     * loading is true from the start of a request until a response handler or showApiDisabled
     * clears it, and blocks new requests and navigation meanwhile. hasMore allows the next page on
     * scroll, replaceList puts the next result on top, scrolling lets the header animate once per
     * gesture, adLoaded keeps the header banner from expanding twice, backPressed marks the
     * two-second exit window, initialized records that startApp passed its network check, and
     * tabsVisible says whether the default feed shows its tab row.
     */
    public boolean hasMore, loading, replaceList, scrolling, adLoaded, backPressed, initialized, tabsVisible;
    /**
     * Row positions that are inflated with news_item_2 and drawn with image variant 1;
     * updateScreen empties it on every reset.
     */
    public Set<Integer> specialPositions;
    public SearchView searchView;
    /**
     * Feeds the SearchView's suggestion list; setupSearch creates it on first use and
     * onQueryTextChange swaps its cursor on each keystroke.
     */
    public SimpleCursorAdapter suggestionsAdapter;

    /**
     * Feed selection state. newsType names the feed, and each filter becomes one query parameter
     * in loadNewsPage, left out while null; clearFilters nulls them all. screenMessage comes from
     * remote config and, when set, replaces the default full-screen server error text. extraType
     * is the feed requested by the launching intent.
     */
    public String
            screenMessage = "", extraType,
            newsType, categoryFilter, sourceFilter, idsFilter, relatedId, hotPeriod, searchQuery, videoType, mediaType, interestType, subcategory, adminFilter;
    /**
     * Three states for the "distinct" feed: null means notification articles, true saved articles,
     * false the reading archive. It picks the stored id set, the title, the analytics detail and
     * which stored set is cleared or rewritten from a response.
     */
    public Boolean savedOnly;

    /**
     * Reads the launch extras into extraType and the starting filters before bindViews and
     * startApp run; startApp passes extraType to applyNewsType, which treats a null value (no
     * extras at all) as "recommended".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Resets every filter first, so only what the extras set below reaches the first request,
        // and pageNumber starts at 1.
        clearFilters();

        if (getIntent().getExtras() != null) {
            extraType = getIntent().getExtras().getString("extra_type");

            // "default" takes a source id or one of two subcategory names from extra_param,
            // "selected" takes the user's stored sources and categories, and "related" takes the
            // article id; any other non-empty type is passed on without extra filters.
            if (!Utils.isEmpty(extraType)) {
                switch (extraType) {
                    case "default":
                        if (!Utils.isEmpty(getIntent().getExtras().getString("extra_param"))) {
                            // Only these two values count as subcategories, sent as "sc"; any
                            // other non-empty param is treated as a source id and sent as "s".
                            if ("kolumne".equals(getIntent().getExtras().getString("extra_param"))
                                    || "intervjui".equals(getIntent().getExtras().getString("extra_param"))) {
                                subcategory = getIntent().getExtras().getString("extra_param");
                            } else {
                                sourceFilter = getIntent().getExtras().getString("extra_param");
                            }
                        }
                        break;
                    case "selected":
                        sourceFilter = SettingsManager.getInstance(this).getMySourcesString();
                        categoryFilter = SettingsManager.getInstance(this).getMyCategoriesString();
                        break;
                    case "related":
                        relatedId = getIntent().getExtras().getString("extra_param");
                        break;
                }
            } else {
                // A missing or empty extra_type opens the recommended feed.
                extraType = "recommended";
            }
        }

        bindViews();
        startApp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for later use of the inflated menu; the admin entry is shown only to development
        // users.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu, menu);
        optionsMenu.findItem(R.id.action_admin).setVisible(User.getCurrentUser(this).isDevelopment());

        return true;
    }

    @Override
    public void onDestroy() {
        clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home opens the drawer; settings is started for a result so onActivityResult can rebuild
        // the screen when settings change; search only prepares the SearchView, whose listeners
        // handle the query.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;

            case R.id.action_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE);
                return true;

            case R.id.action_admin:
                startActivity(new Intent(this, AdminActivity.class));
                return true;

            case R.id.action_search:
                setupSearch(item);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // The update receiver is registered here and unregistered in onStop, so background updates
        // reach this screen only while it is started.
        registerUpdateReceiver();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops the refresh spinner, the DataService and the update receiver so nothing changes
        // the list while the screen is not visible.
        swipeRefresh.setRefreshing(false);

        stopService(new Intent(this, DataService.class));
        unregisterUpdateReceiver();

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is resolved in order: offline leaves at once, an open drawer is closed, and while a
        // page loads back is ignored. Otherwise the related feed leaves, any other non-recommended
        // feed returns to recommended, and on the recommended feed a second press within 2000 ms
        // leaves. For example, a press at 0 ms shows the toast and one at 1500 ms leaves, but one
        // at 2500 ms only shows the toast again because the delayed runnable has reset
        // backPressed.
        if (!checkNetworkConnection()) {
            super.onBackPressed();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (!loading) {
            if ("related".equals(newsType)) {
                super.onBackPressed();
            } else if (!"recommended".equals(newsType)) {
                // clearFilters sets newsType to null, so applyNewsType sees a type change and
                // rebuilds the tab row.
                clearFilters();
                applyNewsType("recommended");
            } else if (backPressed) {
                super.onBackPressed();
            } else {
                backPressed = true;
                Toast.makeText(this, R.string.message_press_back_twice, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After settings report RESULT_OK the activity is recreated with the same intent;
        // replacing its extras with an empty bundle makes onCreate read no extra_type and open the
        // recommended feed instead of the feed it was launched with.
        if (resultCode == Activity.RESULT_OK && requestCode == SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE) {
            getIntent().replaceExtras(new Bundle());
            try {
                // Marks the first bottom item before recreating; a failure here is only recorded,
                // so recreate still runs.
                bottomNav.getMenu().getItem(0).setChecked(true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            recreate();
        }
    }

    /**
     * Merges one page from loadNewsPage into newsData. A null page (failure or empty body) shows a
     * full-screen error while nothing is listed and a banner otherwise. An empty page ends paging
     * and shows a message fitting the feed. A non-empty page is checked against the list and its
     * new items are inserted. The bookkeeping at the end runs for every outcome: it clears loading
     * so the next request can start and enables the tabs that onTabSelected disabled.
     */
    public final void updateNewsList(Data data) {
        if (data == null) {
            if (newsData.getNewsList().isEmpty()) {
                // The remote screen_message, when set, replaces the default text.
                showErrorMessage(!Utils.isEmpty(screenMessage) ? screenMessage : getString(R.string.message_server_error_try_refresh));
            } else {
                showInfoMessage(getString(R.string.message_server_error));
            }
        } else if (data.getNewsList().isEmpty()) {
            if (newsData.getNewsList().isEmpty()) {
                if ("search".equals(newsType) || "related".equals(newsType)) {
                    showErrorMessage(getString(R.string.message_search_no_results));
                } else if ("distinct".equals(newsType)) {
                    // An empty saved or archive result also clears the matching stored id set, so
                    // the stored ids follow what the server returned.
                    if (savedOnly != null) {
                        if (savedOnly) {
                            SettingsManager.getInstance(this).clearMyArticles();
                            showErrorMessage(getString(R.string.message_no_saved_articles));
                        } else {
                            SettingsManager.getInstance(this).clearArchive();
                            showErrorMessage(getString(R.string.message_no_archive));
                        }
                    } else {
                        showErrorMessage(getString(R.string.message_no_articles));
                    }
                } else {
                    showErrorMessage(getString(R.string.message_no_articles));
                }
            } else {
                if (!"related".equals(newsType)) {
                    showInfoMessage(getString(R.string.message_no_more_articles));
                }
            }
            // Stops the infinite-scroll trigger in onBindViewHolder; the placeholder removal below
            // follows from it.
            hasMore = false;
        } else {
            // Works on a copy so articles moved into the headlines can be taken out without
            // touching the server's list.
            final ArrayList<News> dataList = new ArrayList<>(data.getNewsList());

            // The first recommended page rebuilds the header: newsData is cleared, the server's
            // headlines and bonus lists are copied in, then the first article plus any article
            // marked isNotificationSent move into the headlines until there are 10. The count
            // includes the server's headlines: with 7 of them, the first article makes 8 and two
            // flagged articles make 10, after which the scan stops. Moved articles leave dataList,
            // so they are not listed twice.
            if ("recommended".equals(newsType) && pageNumber == 1) {
                newsData.clear();
                newsData.getHeadlines().addAll(data.getHeadlines());
                newsData.getBonusList1().addAll(data.getBonusList1());
                newsData.getBonusList2().addAll(data.getBonusList2());

                for (int i = 0; i < data.getNewsList().size(); i++) {
                    News n = data.getNewsList().get(i);

                    if (i == 0) {
                        newsData.getHeadlines().add(0, n);
                        dataList.remove(n);
                    } else if (n.isNotificationSent()) {
                        newsData.getHeadlines().add(n);
                        dataList.remove(n);
                    }

                    if (newsData.getHeadlines().size() >= 10) {
                        break;
                    }
                }
            } else if ("distinct".equals(newsType)) {
                if (savedOnly != null) {
                    if (savedOnly) {
                        SettingsManager.getInstance(this).clearMyArticles();
                        Set<String> myArticles = new HashSet<>();
                        for (News a : dataList) {
                            myArticles.add(String.valueOf(a.getId()));
                        }
                        SettingsManager.getInstance(this).saveMyArticles(myArticles);
                    }
                } else {
                    SettingsManager.getInstance(this).clearNotifications();
                    Set<String> myNotifications = new HashSet<>();
                    for (News a : dataList) {
                        myNotifications.add(String.valueOf(a.getId()));
                    }
                    SettingsManager.getInstance(this).saveNotifications(myNotifications);
                }
            }

            // Skips articles already listed, by News equality, so a page overlapping the previous
            // one adds only its new items.
            ArrayList<News> newList = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                News news = dataList.get(i);
                if (!newsData.getNewsList().contains(news)) {
                    newList.add(news);
                }
            }

            // hot and distinct return everything in one page, so they never ask for more; other
            // feeds keep paging while a page adds something new.
            hasMore = !"hot".equals(newsType) && !"distinct".equals(newsType) && newList.size() != 0;

            if (newList.size() > 0) {
                // A pull-to-refresh puts new items at the top. Otherwise they go in front of the
                // placeholder, which stays last, or, with no placeholder yet, are appended and a
                // placeholder is added for paged feeds in the list and magazine layouts.
                // onBindViewHolder hides a row whose news id is -1, so the placeholder keeps an
                // empty last row.
                if (replaceList) {
                    newsData.getNewsList().addAll(0, newList);
                } else if (newsData.getNewsList().contains(News.placeholder())) {
                    newsData.getNewsList().addAll(newsData.getNewsList().indexOf(News.placeholder()), newList);
                } else {
                    newsData.getNewsList().addAll(newList);

                    if ((!"hot".equals(newsType) && !"distinct".equals(newsType))
                            && (layoutId == R.layout.magazin_news_item || layoutId == R.layout.news_item_1 || layoutId == R.layout.news_item_2)) {
                        newsData.getNewsList().add(News.placeholder());
                    }
                }

                newsAdapter.notifyDataSetChanged();
            }
        }

        if (!hasMore) {
            // With paging over, the placeholder row goes, so the list ends at the last real
            // article.
            newsData.getNewsList().remove(News.placeholder());
            newsAdapter.notifyDataSetChanged();
        }

        replaceList = false;
        loading = false;
        pageNumber++;
        Utils.setTabLayoutEnabled(tabLayout, true);
        // Shows the update button if background updates are waiting.
        showUpdateInfo();
    }

    public void removeFromList(News news) {
        // Removes by News equality and redraws; any exception is recorded instead of thrown.
        try {
            newsData.getNewsList().remove(news);
            newsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------------------------

    public final void registerUpdateReceiver() {
        // Does nothing when the user's setting turns screen updates off. The receiver is created
        // on the first call and reused on later onStart calls; it reacts only in the default and
        // selected feeds, where it turns the broadcast ids into a background update request.
        if (!SettingsManager.getInstance(this).shouldUpdateScreen()) {
            return;
        }

        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("default".equals(newsType) || "selected".equals(newsType)) {
                        idsFilter = intent.getStringExtra("update_news_ids");

                        if (!Utils.isEmpty(idsFilter)) {
                            // Utils.getUrlIds converts the raw extra into the value sent as the
                            // ids parameter; an empty extra requests no update.
                            idsFilter = Utils.getUrlIds(idsFilter);
                            savedOnly = true;

                            // The type is switched to update and the page to 0 only while
                            // loadNewsPage runs, and that method copies the fields into the request
                            // params synchronously. The request therefore carries t=update plus the
                            // ids and no page, and the fields are restored right after. The
                            // response goes to NewsReceiver as a pending update (CODE_UPDATE_NEWS).
                            // If a load is already running, loadNewsPage does nothing and this
                            // update is not requested.
                            final String savedNewsType = newsType;
                            final int savedPageNumber = pageNumber;
                            newsType = "update";
                            pageNumber = 0;
                            loadNewsPage();
                            newsType = savedNewsType;
                            pageNumber = savedPageNumber;

                            // These fields are null in the default and selected feeds, which are
                            // set up through clearFilters, so clearing them leaves the feed's own
                            // requests unchanged.
                            idsFilter = null;
                            savedOnly = null;
                        }
                    }
                }
            };
        }

        // Registered on each onStart and unregistered in onStop, keeping registrations paired with
        // the visible period.
        registerReceiver(updateReceiver, new IntentFilter(UPDATE_NEWS_RECEIVER));
    }

    public final void unregisterUpdateReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as when the setting was off at onStart but the receiver had been created
        // earlier; the exception is recorded and ignored.
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public final boolean checkNetworkConnection() {
        // Guards every action that needs the server: it returns true when a network is available,
        // and otherwise shows the offline message (full screen when the list is empty, a banner
        // otherwise) and returns false. On that path it also sets newsType to "recommended" when
        // none is set yet.
        if (DeviceInfo.isNetworkAvailable(this)) {
            return true;
        } else {
            if (Utils.isEmpty(newsType)) {
                newsType = "recommended";
            }

            if (newsData.getNewsList().isEmpty()) {
                showErrorMessage(getString(R.string.message_no_internet_connection));
            } else {
                showInfoMessage(getString(R.string.message_no_internet_connection));
            }
            return false;
        }
    }

    public final void fetchRemoteConfig() {
        // fetch(0L) uses a zero cache expiration, so each call asks the server instead of reusing
        // cached values. The listener runs later, possibly after the user has moved on, and a
        // failed fetch leaves the earlier values in place.
        getPepApp().getFBRemoteConfig().fetch(0L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    FirebaseRemoteConfig remoteConfig = getPepApp().getFBRemoteConfig();
                    remoteConfig.activateFetched();

                    String currentVersion = AppInfo.getCurrentVersion(MainActivity3.this);
                    String appVersion = remoteConfig.getString("app_version");
                    // The versions are compared as strings for inequality, so any difference,
                    // older or newer, shows the update dialog; it is skipped when check_version is
                    // off, app_version is empty, or the user is a development user.
                    if (remoteConfig.getBoolean("check_version") && !appVersion.isEmpty()
                            && !currentVersion.equals(appVersion)
                            && !User.getCurrentUser(MainActivity3.this).isDevelopment()) {
                        // Showing a DialogFragment after the activity has saved its state throws
                        // IllegalStateException, which this asynchronous callback can run into;
                        // such failures are recorded.
                        try {
                            InfoFragment.newInstance("update_available", currentVersion, appVersion)
                                    .show(getSupportFragmentManager(), InfoFragment.TAG);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }

                    // These remote values are kept on the application object: the ad settings read
                    // by NewsAdapter and the screen message read by the error paths.
                    screenMessage = remoteConfig.getString("screen_message");
                    getPepApp().setRegexes(remoteConfig.getString("regexes_json"));
                    getPepApp().setSources(remoteConfig.getString("sources_json"));
                    getPepApp().setAds(remoteConfig.getString("ads_json"));
                    getPepApp().setLoadAds(remoteConfig.getBoolean("load_ads"));
                }
            }
        });
    }

    public final void checkVersionChange() {
        // Runs its block only when the stored version differs from the installed one, and stores
        // the new version first, so the block runs once per version change. It subscribes to the
        // digest topic when notifications are off, lets SettingsManager clean the stored sources
        // and opens the drawer.
        String currentVersion = AppInfo.getCurrentVersion(this);
        if (!SettingsManager.getInstance(this).getLastKnownVersion().equals(currentVersion)) {
            try {
                SettingsManager.getInstance(this).setLastKnownVersion(currentVersion);
                if (SettingsManager.getInstance(this).getNotificationsSettings() == Constants.NOTIFICATIONS_OFF) {
                    FirebaseMessaging.getInstance().subscribeToTopic("news_digest_notifications");
                }
                SettingsManager.getInstance(this).cleanMySources();
                drawerLayout.openDrawer(GravityCompat.START);
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    public final void clearFilters() {
        // Called before every feed switch so filters from the previous feed do not leak into the
        // next request; it also restarts paging at 1 and lets the header banner expand again.
        newsType = null;
        categoryFilter = null;
        sourceFilter = null;
        idsFilter = null;
        savedOnly = null;
        relatedId = null;
        hotPeriod = null;
        searchQuery = null;
        videoType = null;
        interestType = null;
        mediaType = null;
        subcategory = null;
        adminFilter = null;
        pageNumber = 1;
        adLoaded = false;
    }

    public final void setLayoutType(String layoutType) {
        // Maps the layout name to a row layout and manager: list_view and image_view use one
        // column with news_item_1 or magazin_news_item, grid_view two columns with news_item_3. An
        // unknown name keeps the current layout. Setting the adapter again makes RecyclerView drop
        // its current row views, so rows are inflated anew with the new layoutId.
        try {
            switch (layoutType) {
                case "list_view":
                    layoutId = R.layout.news_item_1;
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case "image_view":
                    layoutId = R.layout.magazin_news_item;
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case "grid_view":
                    layoutId = R.layout.news_item_3;
                    layoutManager = new GridLayoutManager(this, 2);
                    break;
            }
            newsRecycler.setLayoutManager(layoutManager);
            newsRecycler.setAdapter(newsAdapter);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------------------------

    public final void bindViews() {
        // Looks up every view, then creates the shared data, adapter and pending list, and only
        // then attaches the adapter and installs listeners, since those read newsData, newsAdapter
        // and pendingNews.
        titleView = (TextView) findViewById(R.id.toolbar_main_title);
        logoImage = (ImageView) findViewById(R.id.toolbar_main_image);
        localeImage = (ImageView) findViewById(R.id.toolbar_main_locale);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        newsRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        errorView = (TextView) findViewById(R.id.error_message);
        errorButton = (Button) findViewById(R.id.error_button);
        infoView = (TextView) findViewById(R.id.info_message);
        updateButton = (FrameLayout) findViewById(R.id.screen_update_btn);
        infoIndicator = (FrameLayout) findViewById(R.id.info_indicator);
        updateText = (TextView) findViewById(R.id.screen_update_text);
        updateCloseView = (TextView) findViewById(R.id.screen_update_btn_close);
        navView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomNavView = findViewById(R.id.bottom_navigation_view);
        bottomNavPlaceholder = findViewById(R.id.bottom_navigation_placeholder);
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        tabLayout = (TabLayout) findViewById(R.id.main_tab_layout);

        infoView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        errorView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        errorButton.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        updateText.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));

        newsData = new Data();
        specialPositions = new HashSet<>();
        pendingNews = new ArrayList<>();
        // Paging starts allowed; updateScreen sets it again for each feed.
        hasMore = true;
        newsAdapter = new NewsAdapter(newsData);
        new NewsReceiver(new Handler());

        // Attaches the adapter with the list layout; updateScreen later picks the layout the feed
        // needs.
        setLayoutType("list_view");
        setupListeners();
        setupToolbar();
        setupDrawer();
        setupBottomNav();
    }

    public final void setupListeners() {
        // A pull gesture either retries startApp or reloads the current feed; the spinner is
        // hidden at once, and progress shows in the info banner instead.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // replaceList is set for either path, so the response is prepended. Before
                // startApp has succeeded, for instance after starting offline, a refresh retries
                // it. While a page is loading the refresh is skipped, and that page is still
                // appended.
                if (!initialized || !loading) replaceList = true;

                if (!initialized) {
                    startApp();
                } else if (!loading) {
                    updateScreen();
                }

                swipeRefresh.setRefreshing(false);
            }
        });

        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the header while scrolling down and shows it while scrolling up, only on
                // devices DeviceInfo.isModernVersion accepts, and only away from the top of the
                // list or while it holds fewer than 10 items.
                if (DeviceInfo.isModernVersion() && (layoutManager.findFirstVisibleItemPosition() > 0 || newsData.getNewsList().size() < 10)) {
                    if (dy > 0) {
                        // The flag lets each gesture start one animation; it is reset when the
                        // scroll state changes or the animation ends.
                        if (!scrolling) {
                            scrolling = true;
                            animateHeaderOut();
                        }
                    } else {
                        if (!scrolling) {
                            scrolling = true;
                            animateHeaderIn();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrolling = false;
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Tabs stay disabled until a response handler enables them again, so a second
                    // tab cannot start a request while one is running.
                    Utils.setTabLayoutEnabled(tabLayout, false);
                    // The tag carries the value for the current feed: the period in hours for hot,
                    // source ids for nightlife, "latest" or "hot" for video (only latest keeps the
                    // user's sources), and the category for default. The "svi naslovi" tab is
                    // replaced by the whole category list from resources.
                    if (tab.getTag() != null) {
                        if ("hot".equals(newsType)) {
                            hotPeriod = tab.getTag().toString();
                        } else if ("nightlife".equals(newsType)) {
                            sourceFilter = tab.getTag().toString();
                        } else if ("video".equals(newsType)) {
                            videoType = tab.getTag().toString();
                            sourceFilter = "latest".equals(videoType)
                                    ? SettingsManager.getInstance(MainActivity3.this).getMySourcesString()
                                    : null;
                        } else if ("default".equals(newsType)) {
                            categoryFilter = tab.getTag().toString();

                            if (categoryFilter.contains("svi naslovi")) {
                                categoryFilter = Utils.getStringFromArray(getResources().getStringArray(R.array.all_categories_array));
                            }
                        }

                        // Reloads the feed from page 1 with the new filter.
                        updateScreen();

                        // The chosen category tab is coloured by theme; onTabUnselected sets it
                        // back to gray.
                        if ("default".equals(newsType)) {
                            ((TextView) tab.getCustomView().findViewById(R.id.tabText)).setTextColor(ContextCompat.getColor(MainActivity3.this, SettingsManager.getInstance(MainActivity3.this).getTheme().equals("dark_theme") ? R.color.orange : R.color.blue));
                        }
                    }
                } catch (NullPointerException e) {
                    // getCustomView returns null for a tab built without a custom view; such
                    // failures are recorded.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    if ("default".equals(newsType)) {
                        ((TextView) tab.getCustomView().findViewById(R.id.tabText)).setTextColor(ContextCompat.getColor(MainActivity3.this, SettingsManager.getInstance(MainActivity3.this).getTheme().equals("dark_theme") ? R.color.soft_gray : R.color.hard_gray));
                    }
                } catch (NullPointerException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging happens only when updates are waiting; with none the tap does nothing.
                if (pendingNews.size() > 0) {
                    logFirebaseEvent("append_news_list");
                    mergePendingNews();
                }
            }
        });

        updateCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the button; pendingNews keeps its items, and showUpdateInfo,
                // called after each response, looks only at their count and whether the button is
                // GONE.
                logFirebaseEvent("append_news_list_close");
                hideUpdateButton();
            }
        });
    }

    public final void setupBottomNav() {
        // Applies the font to each item, removes the video item on devices
        // DeviceInfo.isModernVersion rejects, and switches feeds on selection.
        Menu menu = bottomNav.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), menu.getItem(i));
        }

        if (!DeviceInfo.isModernVersion()) {
            menu.removeItem(R.id.action_video_news);
        }

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Selection is refused while the item is already checked, a page is loading,
                // startApp has not finished, or the device is offline; returning false leaves the
                // current item checked.
                if (!item.isChecked() && !loading && initialized && checkNetworkConnection()) {
                    switch (item.getItemId()) {
                        case R.id.action_all:
                            clearFilters();
                            sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                            applyNewsType("default");
                            return true;
                        case R.id.action_hot:
                            clearFilters();
                            applyNewsType("hot");
                            return true;
                        case R.id.action_magazine:
                            // Opens another activity and returns false, so the bottom bar keeps
                            // the feed that was selected.
                            startActivity(new Intent(MainActivity3.this, MagazineActivity.class));
                            return false;
                        case R.id.action_recommended:
                            clearFilters();
                            applyNewsType("recommended");
                            return true;
                        case R.id.action_video_news:
                            clearFilters();
                            sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                            applyNewsType("video");
                            return true;
                        default:
                            return false;
                    }
                }

                return false;
            }
        });
    }

    public final void setupToolbar() {
        // Installs the toolbar as action bar without its own title, since titleView shows titles;
        // the logo follows the theme and the flag image follows the user's locale.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        titleView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));

        Utils.loadImageResource(SettingsManager.getInstance(this).getTheme().equals("light_theme") ? R.drawable.ic_pep : R.drawable.ic_notification, logoImage);
        Utils.loadImageResource(Utils.getLocaleImage(SettingsManager.getInstance(this).getUserLocale()), localeImage);

        localeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so returning from here does not recreate the
                // screen through onActivityResult.
                startActivity(new Intent(MainActivity3.this, SettingsActivity.class).putExtra("settings_type", SettingsActivity.EDIT_LANGUAGE));
            }
        });
    }

    public final void setupDrawer() {
        // Fills the drawer: the app entry shows the version name, the sources submenu lists the
        // user's sources sorted, fonts are applied, and admin entries appear only for development
        // users. The item listener then switches feeds or opens other screens.
        TextView drawerTitle = (TextView) navView.getHeaderView(0).findViewById(R.id.navigation_drawer_title);
        drawerTitle.setTypeface(Utils.getTypeface(this, "typeface_headliner45"));

        try {
            navView.getMenu().findItem(R.id.drawer_app).setTitle(getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the plain app name when the package info cannot be read.
            navView.getMenu().findItem(R.id.drawer_app).setTitle(getString(R.string.app_name));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        final ArrayList<String> sources = new ArrayList<>(SettingsManager.getInstance(this).getMySources());
        Collections.sort(sources);

        for (int i = 0; i < sources.size(); i++) {
            // Items get Menu.NONE as id, so a click on one falls into the listener's default case,
            // which finds the source by its display title.
            navView.getMenu().findItem(R.id.drawer_sources).getSubMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, Utils.getDisplaySource(sources.get(i))).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_arrow_right));
        }

        AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), navView.getMenu().findItem(R.id.action_all_news));
        AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), navView.getMenu().findItem(R.id.action_source_news));
        AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_bold"), navView.getMenu().findItem(R.id.drawer_sources));
        AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_bold"), navView.getMenu().findItem(R.id.drawer_admin));
        AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_bold"), navView.getMenu().findItem(R.id.drawer_pep));
        AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_bold"), navView.getMenu().findItem(R.id.drawer_multimedia));
        AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_bold"), navView.getMenu().findItem(R.id.drawer_app));

        SubMenu pepMenu = navView.getMenu().findItem(R.id.drawer_pep).getSubMenu();
        for (int i = 0; i < pepMenu.size(); i++) {
            AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), pepMenu.getItem(i));
        }

        SubMenu multimediaMenu = navView.getMenu().findItem(R.id.drawer_multimedia).getSubMenu();
        for (int i = 0; i < multimediaMenu.size(); i++) {
            AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), multimediaMenu.getItem(i));
        }

        SubMenu appMenu = navView.getMenu().findItem(R.id.drawer_app).getSubMenu();
        for (int i = 0; i < appMenu.size(); i++) {
            AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), appMenu.getItem(i));
        }

        SubMenu sourcesMenu = navView.getMenu().findItem(R.id.drawer_sources).getSubMenu();
        for (int i = 0; i < sourcesMenu.size(); i++) {
            AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), sourcesMenu.getItem(i));
        }

        if (User.getCurrentUser(this).isDevelopment()) {
            SubMenu adminMenu = navView.getMenu().findItem(R.id.drawer_admin).getSubMenu();
            for (int i = 0; i < adminMenu.size(); i++) {
                AppStyle.applyFontToMenuItem(Utils.getTypeface(this, "typeface_roboto_condensed_regular"), adminMenu.getItem(i));
            }

            navView.getMenu().findItem(R.id.action_beta_sources).setVisible(true);
            navView.getMenu().findItem(R.id.action_invalid).setVisible(true);
        } else {
            navView.getMenu().findItem(R.id.drawer_admin).setVisible(false);
        }

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Same guards as the bottom bar; returning false leaves the drawer open and the
                // item unchecked.
                if (menuItem.isChecked() || loading || !initialized || !checkNetworkConnection()) {
                    return false;
                }

                switch (menuItem.getItemId()) {
                    case R.id.action_all_news:
                        // Each feed entry clears filters first, then sets its own filters, then
                        // calls applyNewsType, which starts the load.
                        clearFilters();
                        sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                        applyNewsType("default");
                        break;

                    case R.id.action_media:
                        clearFilters();
                        mediaType = "media";
                        sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                        applyNewsType("default");
                        break;

                    case R.id.action_video:
                        clearFilters();
                        videoType = "video";
                        sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                        applyNewsType("default");
                        break;

                    case R.id.action_gallery:
                        clearFilters();
                        interestType = "gallery";
                        sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                        applyNewsType("default");
                        break;

                    case R.id.action_my_news:
                        clearFilters();
                        sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                        categoryFilter = SettingsManager.getInstance(MainActivity3.this).getMyCategoriesString();
                        applyNewsType("selected");
                        break;

                    case R.id.action_notifications_news:
                        clearFilters();
                        // The three distinct entries send stored article ids; savedOnly selects
                        // the set: null for notifications, true for saved, false for history.
                        idsFilter = SettingsManager.getInstance(MainActivity3.this).getNotificationsStringIds();
                        savedOnly = null;
                        applyNewsType("distinct");
                        break;

                    case R.id.action_saved_news:
                        clearFilters();
                        idsFilter = SettingsManager.getInstance(MainActivity3.this).getMyArticlesStringIds();
                        savedOnly = true;
                        applyNewsType("distinct");
                        break;

                    case R.id.action_history:
                        clearFilters();
                        idsFilter = SettingsManager.getInstance(MainActivity3.this).getArchiveStringIds();
                        savedOnly = false;
                        applyNewsType("distinct");
                        break;

                    case R.id.action_beta_sources:
                        clearFilters();
                        // Admin feeds send "at" with beta or invalid; updateScreen picks the title
                        // from adminFilter.
                        adminFilter = "beta";
                        applyNewsType("admin");
                        break;

                    case R.id.action_invalid:
                        clearFilters();
                        adminFilter = "invalid";
                        applyNewsType("admin");
                        break;

                    case R.id.action_sources_edit:
                        // Started for a result, so changed sources recreate the screen through
                        // onActivityResult.
                        startActivityForResult(new Intent(MainActivity3.this, SettingsActivity.class).putExtra("settings_type", SettingsActivity.EDIT_SOURCES), SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE);
                        break;

                    case R.id.action_source_news:
                        try {
                            // Toggles the sources submenu and swaps the arrow icon; the early
                            // return skips the unchecking and keeps the drawer open.
                            if (navView.getMenu().findItem(R.id.drawer_sources).isVisible()) {
                                navView.getMenu().findItem(R.id.action_source_news).setIcon(AppCompatResources.getDrawable(MainActivity3.this, R.drawable.ic_arrow_drop_down));
                                navView.getMenu().findItem(R.id.drawer_sources).setVisible(false);
                            } else {
                                navView.getMenu().findItem(R.id.action_source_news).setIcon(AppCompatResources.getDrawable(MainActivity3.this, R.drawable.ic_arrow_drop_up));
                                navView.getMenu().findItem(R.id.drawer_sources).setVisible(true);
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                        return false;

                    case R.id.action_contact:
                        ReportErrorFragment.newInstance(null, null).show(getSupportFragmentManager(), ReportErrorFragment.TAG);
                        break;

                    case R.id.action_rate:
                        rateApp();
                        break;

                    case R.id.action_refer:
                        referApp();
                        break;

                    case R.id.action_my_magazine:
                        startActivity(new Intent(MainActivity3.this, MagazineActivity.class));
                        break;

                    case R.id.action_update:
                        checkForUpdate();
                        break;

                    default:
                        // Matches the clicked title against each source's display name; if two
                        // sources share a display name, each match runs applyNewsType and the last
                        // one's source stays in sourceFilter.
                        for (String source : sources) {
                            if (Utils.getDisplaySource(source).equals(menuItem.getTitle().toString())) {
                                clearFilters();
                                sourceFilter = source;
                                applyNewsType("default");
                            }
                        }
                        break;
                }

                // Unchecks top-level items so none stays highlighted and the isChecked guard does
                // not block choosing the same entry again.
                for (int i = 0; i < navView.getMenu().size(); i++) {
                    navView.getMenu().getItem(i).setChecked(false);
                }

                drawerLayout.closeDrawers();
                return true;
            }
        });

        // The toggle links the toolbar's navigation icon to the drawer; syncState sets the icon to
        // the drawer's current state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.syncState();
    }

    public final void setupSearch(MenuItem item) {
        // The SearchView and its suggestion adapter are set up on the first call only; later calls
        // just refresh the hint below.
        if (searchView == null && item != null) {
            searchView = (SearchView) item.getActionView();
            // CursorAdapter needs an "_id" column in the cursor; the "query" column is shown in
            // text1.
            suggestionsAdapter = new SimpleCursorAdapter(
                    this,
                    android.R.layout.simple_list_item_1,
                    null,
                    new String[]{"query"},
                    new int[]{android.R.id.text1},
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

            searchView.setSuggestionsAdapter(suggestionsAdapter);
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    // Returning true keeps SearchView from rewriting the query when a suggestion
                    // is only highlighted.
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    try {
                        suggestionsAdapter.getCursor().moveToPosition(position);
                        // Column 1 is "query"; the text goes into the field without submitting, so
                        // the user can edit it first.
                        String suggestion = suggestionsAdapter.getCursor().getString(1);
                        searchView.setQuery(suggestion, false);
                        return true;
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        return false;
                    }
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Queries of 3 or more characters are searched and stored lowercased as
                    // suggestions; shorter ones only get a warning toast.
                    if (s.length() > 2) {
                        SettingsManager.getInstance(MainActivity3.this).addSearchSuggestion(s.toLowerCase());

                        String filter = sourceFilter;

                        clearFilters();

                        // A single-source filter survives, so a search started inside one source
                        // stays in that source; with several sources, as in "a,b", the filter is
                        // dropped and the search covers everything.
                        if (!Utils.isEmpty(filter) && filter.split(",").length == 1) {
                            sourceFilter = filter;
                        }

                        searchQuery = s.toLowerCase();
                        applyNewsType("search");
                    } else {
                        Toast.makeText(MainActivity3.this, R.string.message_search_query_warning, Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Rebuilds the suggestions on each change by case-insensitive substring match,
                    // using the index in the stored list as _id; returning false leaves
                    // SearchView's own text handling in place.
                    MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "query"});
                    ArrayList<String> list = SettingsManager.getInstance(MainActivity3.this).getSearchSuggestions();

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).toLowerCase().contains(s.toLowerCase())) {
                            matrixCursor.addRow(new Object[]{i, list.get(i)});
                        }
                    }

                    suggestionsAdapter.changeCursor(matrixCursor);
                    return false;
                }
            });
        }

        if (searchView != null) {
            // Posted to run after the current UI work; the search feed shows its current query, a
            // single-source filter gets a hint naming the source, and other feeds the generic
            // hint.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    if ("search".equals(newsType)) {
                        searchView.setQueryHint("");
                        searchView.setQuery(searchQuery, false);
                    } else if (!Utils.isEmpty(sourceFilter) && sourceFilter.split(",").length == 1) {
                        searchView.setQueryHint(String.format(getString(R.string.menu_search_single_hint), Utils.getDisplaySource(sourceFilter.split(",")[0])));
                    } else {
                        searchView.setQueryHint(getString(R.string.menu_search_hint));
                    }
                }
            });
        }
    }

    public final void showMenuInfo(MenuItem item, int res, String text) {
        // Puts a badge on a drawer item as its action view: an icon when res is non-zero,
        // otherwise the text if any, and an empty badge when both are missing.
        try {
            View view = getLayoutInflater().inflate(R.layout.drawer_menu_info, null);

            if (res != 0) {
                ImageView infoImage = (ImageView) view.findViewById(R.id.menu_info_icon);
                infoImage.setVisibility(View.VISIBLE);
                Utils.loadImageResource(res, infoImage);
            } else if (!Utils.isEmpty(text)) {
                TextView infoText = (TextView) view.findViewById(R.id.menu_info_text);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(text);
            }

            item.setActionView(view);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public final void applyNewsType(String type) {
        // Switches to a feed. The tab row is rebuilt only when the type changes; for tab feeds the
        // first tab added to the emptied TabLayout becomes selected, which runs onTabSelected and
        // so updateScreen. Feeds without tabs call updateScreen directly. Any exception is
        // recorded and leaves the tab row hidden and empty.
        try {
            if (Utils.isEmpty(type)) {
                type = "recommended";
            }

            // Callers usually ran clearFilters, which nulls newsType, so this is true for them
            // even when the same type is chosen again.
            final boolean typeChanged = !type.equals(newsType);
            if (typeChanged) {
                tabLayout.removeAllTabs();
            }

            newsType = type;
            switch (newsType) {
                case "default": {
                    if (typeChanged) {
                        final ArrayList<String> visibleCategories = new ArrayList<>();
                        // A single-source filter shows only that source's categories; several
                        // sources, no source or a source without categories get the full list from
                        // resources, plus "junk" for development users and "svi naslovi" first.
                        if (!Utils.isEmpty(sourceFilter)) {
                            final String[] sources = sourceFilter.split(",");
                            if (sources.length == 1) {
                                if (!sources[0].isEmpty()) {
                                    visibleCategories.addAll(getPepApp().getSourceCategories(sources[0]));
                                }
                            }
                        }

                        if (visibleCategories.isEmpty()) {
                            visibleCategories.addAll(Arrays.asList(getResources().getStringArray(R.array.all_categories_array)));

                            if (User.getCurrentUser(this).isDevelopment()) {
                                visibleCategories.add("junk");
                            }

                            visibleCategories.add(0, "svi naslovi");
                        }

                        // Up to 3 tabs share the width; 4 or more scroll.
                        tabLayout.setTabMode(visibleCategories.size() < 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, SettingsManager.getInstance(this).getTheme().equals("dark_theme") ? R.color.hard_dark : R.color.white));

                        for (String category : visibleCategories) {
                            final View tabItem = LayoutInflater.from(this).inflate(R.layout.tab_action_news, null);
                            TextView tabText = tabItem.findViewById(R.id.tabText);
                            tabText.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
                            tabText.setText(Utils.getCategoryLocale(this, category).toUpperCase());
                            TextView tabIndicator = tabItem.findViewById(R.id.tabIndicator);
                            tabIndicator.setText(Html.fromHtml(getString(R.string.dot)));
                            tabIndicator.setTextColor(Utils.getCategoryColor(this, category));

                            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItem).setTag(category));
                        }
                    }
                    // A single tab, as for a source with one category, hides the tab row;
                    // onBindViewHolder reads this flag for the top spacer.
                    tabsVisible = tabLayout.getTabCount() > 1;
                    tabLayout.setVisibility(tabsVisible ? View.VISIBLE : View.GONE);
                    break;
                }
                case "hot": {
                    if (typeChanged) {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, SettingsManager.getInstance(MainActivity3.this).getTheme().equals("dark_theme") ? R.color.orange : R.color.blue));

                        // Tags are hour counts, sent as the "i" parameter once onTabSelected
                        // copies them into hotPeriod.
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_hot_8_hours).setTag("8"));
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_hot_24_hours).setTag("24"));
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_hot_168_hours).setTag("168"));
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case "video": {
                    if (typeChanged) {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, SettingsManager.getInstance(MainActivity3.this).getTheme().equals("dark_theme") ? R.color.orange : R.color.blue));

                        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_video_latest).setTag("latest"));
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_video_hot).setTag("hot"));
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case "nightlife": {
                    final List<String> nightlifeSources = Arrays.asList(getResources().getStringArray(R.array.nightlife_sources_array));

                    if (typeChanged) {
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, SettingsManager.getInstance(MainActivity3.this).getTheme().equals("dark_theme") ? R.color.orange : R.color.blue));

                        // The first tab covers all nightlife sources: their ids are joined with
                        // commas, a trailing comma included, and passed through Utils.getUrlIds;
                        // each remaining tab holds one source.
                        StringBuilder tabIds = new StringBuilder();
                        for (String s : nightlifeSources) {
                            tabIds.append(String.format("%s,", s));
                        }

                        tabLayout.addTab(tabLayout.newTab().setText(Utils.getDisplaySource("nightlife")).setTag(Utils.getUrlIds(tabIds.toString())));

                        for (String s : nightlifeSources) {
                            tabLayout.addTab(tabLayout.newTab().setText(Utils.getDisplaySource(s)).setTag(s));
                        }
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    // Feeds without tabs load at once and skip the font loop below.
                    updateScreen();
                    tabLayout.setVisibility(View.GONE);
                    tabLayout.removeAllTabs();
                    return;
                }
            }

            // Reaches into TabLayout's internal view tree (the strip at child 0, the text at child
            // 1 of each tab view) to set the font; a failure lands in the catch below.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                ((TextView) ((ViewGroup) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1)).setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            tabLayout.setVisibility(View.GONE);
            tabLayout.removeAllTabs();
            e.printStackTrace();
        }
    }

    public final void showApiDisabled(final ApiSettings apiSettings) {
        // Shown when the server's settings disable the API: the app bar, list, bottom bar and
        // banner are hidden, the server's message fills the screen, and the optional button opens
        // the server-supplied URL with ACTION_VIEW. loading is cleared here because
        // updateNewsList, which normally clears it, is skipped.
        appBar.setVisibility(View.GONE);
        newsRecycler.setVisibility(View.GONE);
        bottomNavView.setVisibility(View.GONE);
        infoIndicator.setVisibility(View.GONE);
        loading = false;
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(apiSettings.getErrorMessage());

        if (!Utils.isEmpty(apiSettings.getErrorButtonText())) {
            errorButton.setVisibility(View.VISIBLE);
            errorButton.setText(apiSettings.getErrorButtonText());
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(apiSettings.getErrorButtonActionUrl())));
                }
            });
        }
    }

    public final void hideErrorMessage() {
        errorView.setVisibility(View.GONE);
        errorView.setText("");
    }

    public final void clearInfoMessage() {
        // Called at the start of each response so the fetching banner does not linger.
        infoView.setText("");
        infoIndicator.setVisibility(View.GONE);
    }

    public final void hideUpdateButton() {
        // Fades out only a visible button, so repeated calls start no new animation.
        if (updateButton.getVisibility() == View.VISIBLE) {
            AppStyle.fadeOut(this, updateButton);
        }
    }

    public final void showErrorMessage(String message) {
        // Replaces the list with a full-screen message; used when there is nothing to show.
        newsRecycler.setVisibility(View.GONE);
        infoIndicator.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    public final void showInfoMessage(String message) {
        // Shows a banner over the visible list, styled by the message text. Offline, server error
        // and Play services messages get a maroon background and clear after 4000 ms; "no more
        // articles" uses the theme colour and also clears after 4000 ms; any other message, such
        // as the fetching notice, uses the theme colour and stays until a response handler calls
        // clearInfoMessage.
        errorView.setVisibility(View.GONE);
        newsRecycler.setVisibility(View.VISIBLE);
        infoIndicator.setVisibility(View.VISIBLE);

        if (!message.equals(getString(R.string.message_no_internet_connection))
                && !message.equals(getString(R.string.message_server_error))
                && !message.equals(getString(R.string.message_google_play_services))) {
            boolean noMoreArticles = message.equals(getString(R.string.message_no_more_articles));
            int darkColor = R.color.orange;
            if (noMoreArticles) {
                infoIndicator.setBackgroundColor(ContextCompat.getColor(this, !SettingsManager.getInstance(this).getTheme().equals("dark_theme") ? R.color.blue : darkColor));
                infoIndicator.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearInfoMessage();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                }, 4000L);
            } else {
                infoIndicator.setBackgroundColor(ContextCompat.getColor(this, !SettingsManager.getInstance(this).getTheme().equals("dark_theme") ? R.color.blue : darkColor));
            }
        } else {
            infoIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.maroon));
            infoIndicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        clearInfoMessage();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }, 4000L);
        }

        infoView.setText(message);
    }

    public final void showUpdateInfo() {
        // Nothing happens while no updates wait; otherwise the count is shown and the button faded
        // in if it is gone.
        if (pendingNews.size() > 0) {
            updateText.setText(Utils.formatUpdateInfoMessage(this, pendingNews.size()));
            if (updateButton.getVisibility() == View.GONE) {
                AppStyle.fadeIn(this, updateButton);
            }
        }
    }

    public final void loadNewsPage() {
        // Sends one page request for the current feed. It does nothing while another request runs
        // or when offline, so callers such as the scroll trigger can call it freely. The fields
        // present at this moment become query parameters, and the callback runs on the main
        // thread, where Retrofit on Android delivers it.
        if (!loading && checkNetworkConnection()) {
            loading = true;

            // The fetching banner shows only on a first page; later pages load quietly at the end
            // of the list.
            if (pageNumber == 1) {
                showInfoMessage(getString(R.string.message_fetching_news_list));
            }

            // A background update leaves a shown error in place.
            if (!"update".equals(newsType)) {
                hideErrorMessage();
            }

            PepService service = PepServiceGenerator.createService(PepService.class);
            Map<String, String> params = new HashMap<>();

            // Example: page 2 of the recommended feed sends p=2, t=recommended and dt=light; the
            // hot feed on its 24-hour tab sends p=1, t=hot, i=24 and dt=light.
            if (pageNumber != 0) {
                params.put("p", String.valueOf(pageNumber));
            }
            if (newsType != null) {
                params.put("t", newsType);
            }
            // The category parameter is left out while it holds the "svi naslovi" marker.
            if (categoryFilter != null && !categoryFilter.contains("svi naslovi")) {
                params.put("c", categoryFilter);
            }
            if (sourceFilter != null) {
                params.put("s", sourceFilter);
            }
            if (idsFilter != null) {
                params.put("ids", idsFilter);
            }
            if (relatedId != null) {
                params.put("id", relatedId);
            }
            if (hotPeriod != null) {
                params.put("i", hotPeriod);
            }
            if (searchQuery != null) {
                params.put("q", searchQuery);
            }
            if (subcategory != null) {
                params.put("sc", subcategory);
            }
            if (videoType != null) {
                params.put("vt", videoType);
            }
            if (interestType != null) {
                params.put("it", interestType);
            }
            if (mediaType != null) {
                params.put("mt", mediaType);
            }
            if (adminFilter != null) {
                params.put("at", adminFilter);
            }
            if (!"video".equals(newsType)) {
                params.put("dt", "light");
            }

            // Captured now because the update receiver restores newsType as soon as this method
            // returns, before the response arrives.
            final boolean isUpdate = "update".equals(newsType);
            Call call;
            // Nightlife has its own endpoint; every other feed goes through fetchNews with the
            // same parameters and the user's headers.
            if ("nightlife".equals(newsType)) {
                call = service.fetchNightlife(User.getCurrentUser(this).getHeaders(), params);
            } else {
                call = service.fetchNews(User.getCurrentUser(this).getHeaders(), params);
            }

            if (User.getCurrentUser(this).isDevelopment()) {
                String.format("CALL: %s", call.request().url().toString());
            }

            call.enqueue(new retrofit2.Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure is handled like a null page.
                    updateNewsList(null);
                    t.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Removes the fetching banner before the result is shown.
                    clearInfoMessage();
                    Data data = (Data) response.body();

                    // Server settings that mark the API disabled replace the whole screen and end
                    // handling here.
                    if (data != null && data.getApiSettings() != null && !data.getApiSettings().getEnabled()) {
                        showApiDisabled(data.getApiSettings());
                        return;
                    }

                    // Update results go through NewsReceiver with CODE_UPDATE_NEWS, which keeps
                    // them in pendingNews; feed pages go to updateNewsList.
                    if (isUpdate) {
                        Bundle result = new Bundle();
                        result.putParcelable("news_data", data);
                        new NewsReceiver(null).onReceiveResult(Constants.CODE_UPDATE_NEWS, result);
                    } else {
                        updateNewsList(data);
                    }

                    if (User.getCurrentUser(MainActivity3.this).isDevelopment()) {
                        Toast.makeText(MainActivity3.this, String.format("Time: %s / %s millis", data != null ? data.getMillis() : null, System.currentTimeMillis() - requestTime), Toast.LENGTH_LONG).show();
                    }

                    // After a slow default or selected page (the server reports more than 1200 ms)
                    // a warning about too many sources is shown when SettingsManager allows it,
                    // and then recorded. newsType is read when the response arrives, and
                    // isDestroyed keeps the dialog off a destroyed activity.
                    if (data != null && ("default".equals(newsType) || "selected".equals(newsType))
                            && data.getMillis() > 1200L
                            && SettingsManager.getInstance(MainActivity3.this).shouldShowTooManySourcesWarning()
                            && !isDestroyed()) {
                        InfoFragment.newInstance("too_many_sources_warning").show(getSupportFragmentManager(), InfoFragment.TAG);
                        SettingsManager.getInstance(MainActivity3.this).setTooManySourcesWarning();
                    }
                }
            });

            // Taken right after enqueue, which returns without waiting for the response.
            requestTime = System.currentTimeMillis();

            // The rate dialog is offered on requests for page 4 or later when the app reports it
            // is due.
            if (getPepApp().shouldShowRateApp() && pageNumber > 3) {
                rateAppDialog();
            }
        }
    }

    public final void updateScreen() {
        // Resets the screen for a fresh load of the current feed: pending updates, the search
        // view, special rows and paging are reset and the first page is requested, then the bottom
        // bar, title, row layout and analytics event are set.
        if (Utils.isEmpty(newsType)) {
            newsType = "recommended";
        }

        pendingNews.clear();
        toolbar.collapseActionView();
        specialPositions.clear();
        // hot and distinct load in one page, so they start without paging.
        hasMore = !"hot".equals(newsType) && !"distinct".equals(newsType);
        pageNumber = 1;

        animateHeaderIn();
        // The request is asynchronous and its callback runs on the main thread after this method
        // returns, so the list cleared below is already empty when the response is merged.
        loadNewsPage();
        hideUpdateButton();

        // Badge with the number of saved articles on the saved entry.
        showMenuInfo(navView.getMenu().findItem(R.id.action_saved_news), 0, String.valueOf(SettingsManager.getInstance(this).getMyArticles().size()));

        // The four main feeds check their bottom item by position and keep the bar visible; other
        // feeds hide it, and video also hides it on devices without that item.
        switch (newsType) {
            case "recommended":
                bottomNav.getMenu().getItem(0).setChecked(true);
                bottomNavView.setVisibility(View.VISIBLE);
                bottomNavPlaceholder.setVisibility(View.VISIBLE);
                break;
            case "default":
                bottomNav.getMenu().getItem(1).setChecked(true);
                bottomNavView.setVisibility(View.VISIBLE);
                bottomNavPlaceholder.setVisibility(View.VISIBLE);
                break;
            case "hot":
                bottomNav.getMenu().getItem(2).setChecked(true);
                bottomNavView.setVisibility(View.VISIBLE);
                bottomNavPlaceholder.setVisibility(View.VISIBLE);
                break;
            case "video":
                if (DeviceInfo.isModernVersion()) {
                    bottomNav.getMenu().getItem(3).setChecked(true);
                    bottomNavView.setVisibility(View.VISIBLE);
                    bottomNavPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    bottomNavView.setVisibility(View.GONE);
                    bottomNavPlaceholder.setVisibility(View.GONE);
                }
                break;
            default:
                bottomNavView.setVisibility(View.GONE);
                bottomNavPlaceholder.setVisibility(View.GONE);
                break;
        }

        // A pull-to-refresh keeps the list and only prepends new items, so title, layout and event
        // stay as they were. Otherwise, and always for distinct, which loads in one page, the list
        // is cleared and the title, layout and event are set anew.
        if (!replaceList || "distinct".equals(newsType)) {
            newsData.clear();
            newsAdapter.notifyDataSetChanged();

            if ("default".equals(newsType)) {
                // Default with a subcategory gets a hashtag title, a single source gets its
                // display name, and several sources or none show the logo.
                if (!Utils.isEmpty(subcategory)) {
                    if ("intervjui".equals(subcategory)) {
                        titleView.setText(String.format("#%s", getString(R.string.action_bar_title_interviews)));
                    } else if ("kolumne".equals(subcategory)) {
                        titleView.setText(String.format("#%s", getString(R.string.action_bar_title_columns)));
                    }
                    logoImage.setVisibility(View.GONE);
                    localeImage.setVisibility(View.GONE);
                } else if (!Utils.isEmpty(sourceFilter)) {
                    String[] sources = sourceFilter.split(",");
                    if (sources.length == 1) {
                        logoImage.setVisibility(View.GONE);
                        localeImage.setVisibility(View.GONE);
                        titleView.setText(Utils.getDisplaySource(sources[0]));
                    } else {
                        logoImage.setVisibility(View.VISIBLE);
                        localeImage.setVisibility(View.VISIBLE);
                        titleView.setText("");
                    }
                } else {
                    logoImage.setVisibility(View.VISIBLE);
                    localeImage.setVisibility(View.VISIBLE);
                }
            } else if ("distinct".equals(newsType)) {
                logoImage.setVisibility(View.GONE);
                localeImage.setVisibility(View.GONE);
                // idsFilter is read again from the stored set of the chosen kind, and the title
                // names that kind.
                if (savedOnly != null) {
                    if (savedOnly) {
                        idsFilter = SettingsManager.getInstance(this).getMyArticlesStringIds();
                        titleView.setText(String.format("#%s", getString(R.string.action_bar_title_saved)));
                    } else {
                        idsFilter = SettingsManager.getInstance(this).getArchiveStringIds();
                        titleView.setText(String.format("#%s", getString(R.string.action_bar_title_archive)));
                    }
                } else {
                    idsFilter = SettingsManager.getInstance(this).getNotificationsStringIds();
                    titleView.setText(String.format("#%s", getString(R.string.action_bar_title_notifications)));
                }
            } else if ("selected".equals(newsType)) {
                logoImage.setVisibility(View.GONE);
                localeImage.setVisibility(View.GONE);
                titleView.setText(String.format("#%s", getString(R.string.action_bar_title_my_news)));
            } else if ("search".equals(newsType)) {
                logoImage.setVisibility(View.GONE);
                localeImage.setVisibility(View.GONE);
                if (!Utils.isEmpty(searchQuery)) {
                    titleView.setText(searchQuery);
                }
            } else if ("nightlife".equals(newsType)) {
                logoImage.setVisibility(View.GONE);
                localeImage.setVisibility(View.GONE);
                titleView.setText(String.format("#%s", getString(R.string.action_bar_title_nightlife)));
            } else if ("related".equals(newsType)) {
                logoImage.setVisibility(View.GONE);
                localeImage.setVisibility(View.GONE);
                titleView.setText(String.format("#%s", getString(R.string.action_bar_title_related)));
            } else if ("admin".equals(newsType)) {
                logoImage.setVisibility(View.GONE);
                localeImage.setVisibility(View.GONE);
                titleView.setText(String.format("#%s", getString(adminFilter != null && adminFilter.equals("invalid")
                        ? R.string.action_bar_title_invalid
                        : R.string.action_bar_title_testing)));
            } else {
                Utils.loadImageResource(SettingsManager.getInstance(this).getTheme().equals("light_theme") ? R.drawable.ic_pep : R.drawable.ic_notification, logoImage);
                logoImage.setVisibility(View.VISIBLE);
                localeImage.setVisibility(View.VISIBLE);
                titleView.setText("");
            }

            // hot, video, recommended and related use the magazine layout, nightlife the
            // two-column grid, and every other feed the list layout.
            if (!"hot".equals(newsType) && !"video".equals(newsType) && !"recommended".equals(newsType) && !"related".equals(newsType)) {
                if ("nightlife".equals(newsType)) {
                    setLayoutType("grid_view");
                } else {
                    setLayoutType("list_view");
                }
            } else {
                setLayoutType("image_view");
            }

            // Logs the feed with one detail where it has one: the hot period, saved or archive,
            // the video tab, news or video for related (by whether relatedId is a number), and the
            // subcategory or categories for default. A default feed filtered to a single source
            // logs no event.
            if ("hot".equals(newsType)) {
                logFirebaseEvent(newsType, hotPeriod);
            } else if ("distinct".equals(newsType)) {
                if (savedOnly != null) {
                    logFirebaseEvent(newsType, savedOnly ? "saved" : "archive");
                } else {
                    logFirebaseEvent(newsType);
                }
            } else if ("video".equals(newsType)) {
                logFirebaseEvent(newsType, videoType);
            } else if ("related".equals(newsType)) {
                logFirebaseEvent(newsType, Utils.isNumber(relatedId) ? "news" : "video");
            } else if ("default".equals(newsType)) {
                if (!Utils.isEmpty(subcategory)) {
                    logFirebaseEvent(newsType, subcategory);
                } else if (!Utils.isEmpty(sourceFilter)) {
                    if (sourceFilter.split(",").length != 1) {
                        if (!Utils.isEmpty(categoryFilter)) {
                            logFirebaseEvent(newsType, categoryFilter);
                        } else {
                            logFirebaseEvent(newsType);
                        }
                    }
                } else {
                    logFirebaseEvent(newsType);
                }
            } else {
                logFirebaseEvent(newsType);
            }
        }
    }

    public final void updateUser() {
        // Development users get a toast before the user record is updated.
        final User user = User.getCurrentUser(this);

        if (user.isDevelopment()) {
            Toast.makeText(this, R.string.message_development_mode, Toast.LENGTH_SHORT).show();
        }

        user.update();
    }

    public final void animateHeaderOut() {
        // Slides the app bar and the banner up by the toolbar height over 300 ms; the end action
        // clears scrolling so the next gesture can animate again.
        ViewCompat.animate(appBar).translationY(-toolbar.getHeight()).setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(300L).withEndAction(new Runnable() {
            @Override
            public void run() {
                scrolling = false;
            }
        }).start();
        ViewCompat.animate(infoIndicator).translationY(-toolbar.getHeight()).setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(300L).start();
    }

    public final void animateHeaderIn() {
        // Slides both back to their resting place; updateScreen also calls it, so a new feed
        // starts with the header shown.
        ViewCompat.animate(appBar).translationY(0.0F).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300L)
                .withEndAction(new Runnable() {
            @Override
            public void run() {
                scrolling = false;
            }
        }).start();
        ViewCompat.animate(infoIndicator).translationY(0.0F).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300L)
                .start();
    }

    public final void mergePendingNews() {
        // Each pending item is put at index 0 in turn, so the merged block is reversed: pending A,
        // B, C ends up as C, B, A at the top. The button is then hidden and the pending list
        // emptied.
        for (News news : pendingNews) {
            newsData.getNewsList().add(0, news);
        }
        newsAdapter.notifyDataSetChanged();
        hideUpdateButton();
        pendingNews.clear();
    }

    /**
     * A result other than ConnectionResult.SUCCESS shows the resolution dialog; cancelling it
     * shows the Play services message.
     */
    public final void checkPlayServices() {
        // The error dialog gets request code 1; only its cancel is handled here.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            availability.getErrorDialog(this, resultCode, 1, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (newsData.getNewsList().isEmpty()) {
                        showErrorMessage(getString(R.string.message_google_play_services));
                    } else {
                        showInfoMessage(getString(R.string.message_google_play_services));
                    }
                }
            }).show();
        }
    }

    public final void startApp() {
        // Starts everything once the device is online: on the first launch the drawer opens, Play
        // services and remote config are checked, a version change is handled, the user is updated
        // and the launch feed is applied, which starts the first load. initialized turns true only
        // after this, so when the app was offline at creation a later pull-to-refresh calls
        // startApp again.
        if (checkNetworkConnection()) {
            if (SettingsManager.getInstance(this).isFirstTimeLaunch()) {
                SettingsManager.getInstance(this).setAppLaunched();
                drawerLayout.openDrawer(GravityCompat.START);
            }

            checkPlayServices();
            fetchRemoteConfig();
            checkVersionChange();
            updateUser();
            applyNewsType(extraType);
            initialized = true;
        }
    }

    /**
     * loadNewsPage calls onReceiveResult directly for update results, with a null handler; any
     * code other than CODE_HEADLINES and CODE_UPDATE_NEWS is handled like a feed page, including
     * the distinct bookkeeping.
     */
    @SuppressLint("RestrictedApi")
    public class NewsReceiver extends ResultReceiver {

        @SuppressLint("RestrictedApi")
        public NewsReceiver(Handler handler) {
            super(handler);
        }

        // CODE_HEADLINES refills the list and headlines, CODE_UPDATE_NEWS collects pending updates
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            clearInfoMessage();
            // The key matches the one loadNewsPage uses when it forwards update results.
            Data data = resultData.getParcelable("news_data");

            if (User.getCurrentUser(MainActivity3.this).isDevelopment()) {
                Toast.makeText(MainActivity3.this, String.format("Time: %s / %s millis", data != null ? data.getMillis() : null, System.currentTimeMillis() - requestTime), Toast.LENGTH_LONG).show();
            }

            // For CODE_UPDATE_NEWS, a null or empty result leaves the screen and hasMore untouched;
            // only the bookkeeping at the end runs.
            if (data == null) {
                if (resultCode != Constants.CODE_UPDATE_NEWS) {
                    if (newsData.getNewsList().isEmpty()) {
                        showErrorMessage(!Utils.isEmpty(screenMessage) ? screenMessage : getString(R.string.message_server_error_try_refresh));
                    } else {
                        showInfoMessage(getString(R.string.message_server_error));
                    }
                }
            } else if (data.getNewsList().isEmpty()) {
                if (resultCode != Constants.CODE_UPDATE_NEWS) {
                    if (newsData.getNewsList().isEmpty()) {
                        if ("search".equals(newsType) || "related".equals(newsType)) {
                            showErrorMessage(getString(R.string.message_search_no_results));
                        } else if ("distinct".equals(newsType)) {
                            if (savedOnly != null) {
                                if (savedOnly) {
                                    SettingsManager.getInstance(MainActivity3.this).clearMyArticles();
                                    showErrorMessage(getString(R.string.message_no_saved_articles));
                                } else {
                                    SettingsManager.getInstance(MainActivity3.this).clearArchive();
                                    showErrorMessage(getString(R.string.message_no_archive));
                                }
                            } else {
                                showErrorMessage(getString(R.string.message_no_articles));
                            }
                        } else {
                            showErrorMessage(getString(R.string.message_no_articles));
                        }
                    } else {
                        if (!"related".equals(newsType)) {
                            showInfoMessage(getString(R.string.message_no_more_articles));
                        }
                    }
                    hasMore = false;
                }
            } else {
                final ArrayList<News> dataList = new ArrayList<>(data.getNewsList());

                // Same header rebuild as the first recommended page in updateNewsList: the first
                // article and flagged articles move into the headlines until there are 10.
                if (resultCode == Constants.CODE_HEADLINES) {
                    newsData.clear();
                    newsData.getHeadlines().addAll(data.getHeadlines());
                    newsData.getBonusList1().addAll(data.getBonusList1());
                    newsData.getBonusList2().addAll(data.getBonusList2());

                    for (int i = 0; i < data.getNewsList().size(); i++) {
                        News n = data.getNewsList().get(i);

                        if (i == 0) {
                            newsData.getHeadlines().add(0, n);
                            dataList.remove(n);
                        } else if (n.isNotificationSent()) {
                            newsData.getHeadlines().add(n);
                            dataList.remove(n);
                        }

                        if (newsData.getHeadlines().size() >= 10) {
                            break;
                        }
                    }
                } else if (resultCode == Constants.CODE_UPDATE_NEWS) {
                    // Updates are sorted by News' natural order before they are filtered below.
                    Collections.sort(dataList);
                } else if ("distinct".equals(newsType)) {
                    if (savedOnly != null) {
                        if (savedOnly) {
                            SettingsManager.getInstance(MainActivity3.this).clearMyArticles();
                            Set<String> myArticles = new HashSet<>();
                            for (News a : dataList) {
                                myArticles.add(String.valueOf(a.getId()));
                            }
                            SettingsManager.getInstance(MainActivity3.this).saveMyArticles(myArticles);
                        }
                    } else {
                        SettingsManager.getInstance(MainActivity3.this).clearNotifications();
                        Set<String> myNotifications = new HashSet<>();
                        for (News a : dataList) {
                            myNotifications.add(String.valueOf(a.getId()));
                        }
                        SettingsManager.getInstance(MainActivity3.this).saveNotifications(myNotifications);
                    }
                }

                // The comma-separated filters become sets for membership checks; a null or empty
                // filter gives an empty set.
                Set<String> allowedSources = new HashSet<>();
                Set<String> allowedCategories = new HashSet<>();

                if (!Utils.isEmpty(sourceFilter)) {
                    allowedSources.addAll(Arrays.asList(sourceFilter.split(",")));
                }
                if (!Utils.isEmpty(categoryFilter)) {
                    allowedCategories.addAll(Arrays.asList(categoryFilter.split(",")));
                }

                ArrayList<News> newList = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    News news = dataList.get(i);
                    if (!newsData.getNewsList().contains(news)) {

                        // Update items go to pendingNews only when they fit the current feed:
                        // default and selected need both source and category in the filters, so
                        // with no category filter nothing passes; default with a subcategory also
                        // needs it to match, and video needs the latest tab and a listed source.
                        // Other feeds keep no updates. Results of other codes go to newList
                        // instead.
                        if (resultCode == Constants.CODE_UPDATE_NEWS) {
                            if ("default".equals(newsType)) {
                                if (allowedSources.contains(news.getSource()) && allowedCategories.contains(news.getCategory())) {
                                    if (!Utils.isEmpty(subcategory)) {
                                        if (subcategory.equals(news.getSubcategory())) {
                                            pendingNews.add(news);
                                        }
                                    } else {
                                        pendingNews.add(news);
                                    }
                                }
                            } else if ("selected".equals(newsType)) {
                                if (allowedSources.contains(news.getSource()) && allowedCategories.contains(news.getCategory())) {
                                    pendingNews.add(news);
                                }
                            } else if ("video".equals(newsType)) {
                                if ("latest".equals(videoType)) {
                                    if (allowedSources.contains(news.getSource())) {
                                        pendingNews.add(news);
                                    }
                                }
                            }
                        } else {
                            newList.add(news);
                        }
                    }
                }

                // && binds tighter than ||, so a CODE_UPDATE_NEWS result always keeps hasMore true.
                // Otherwise more pages are expected only for paged types whose page brought new items.
                hasMore = resultCode == Constants.CODE_UPDATE_NEWS || !"hot".equals(newsType) && !"distinct".equals(newsType) && newList.size() != 0;

                // Inserted as in updateNewsList; an update result leaves newList empty and changes
                // nothing here.
                if (newList.size() > 0) {
                    if (replaceList) {
                        newsData.getNewsList().addAll(0, newList);
                    } else if (newsData.getNewsList().contains(News.placeholder())) {
                        newsData.getNewsList().addAll(newsData.getNewsList().indexOf(News.placeholder()), newList);
                    } else {
                        newsData.getNewsList().addAll(newList);

                        if ((!"hot".equals(newsType) && !"distinct".equals(newsType))
                                && (layoutId == R.layout.magazin_news_item || layoutId == R.layout.news_item_1 || layoutId == R.layout.news_item_2)) {
                            newsData.getNewsList().add(News.placeholder());
                        }
                    }

                    newsAdapter.notifyDataSetChanged();
                }
            }

            replaceList = false;
            loading = false;
            // An update is not a page of the feed, so the next page stays the same.
            if (resultCode != Constants.CODE_UPDATE_NEWS) {
                pageNumber++;
            }
            Utils.setTabLayoutEnabled(tabLayout, true);
            showUpdateInfo();
        }
    }

    /**
     * Adapter for the main list. Each row's view type is its position, so onCreateViewHolder knows
     * which row it builds: row 0 of the recommended feed is the header, ad positions get native ad
     * views, positions in specialPositions get news_item_2 and all others use layoutId.
     */
    public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same object as newsData, passed in by bindViews.
         */
        public Data data;
        /**
         * Adapters for the three header lists, created with the header row and refreshed when it
         * is bound.
         */
        public HeaderListAdapter headlinesAdapter, bonus1Adapter, bonus2Adapter;

        public NewsAdapter(Data data) {
            this.data = data;
        }

        @Override
        public int getItemViewType(int position) {
            // Giving each row its own type means a holder is reused only for the same position.
            return position;
        }

        @Override
        public int getItemCount() {
            // In the recommended feed the header takes row 0 and, with ads, every fifth row from 5
            // on is an ad, one after each four news rows; neither hides a news item.
            int size = data.getNewsList().size();
            if (size == 0 || !"recommended".equals(newsType)) {
                return size;
            }
            return size + 1 + (getPepApp().shouldLoadAds() ? (size - 1) / 4 : 0);
        }

        /**
         * The index in the news list of the item a news row shows, the header and ad rows before
         * it left out (see getItemCount).
         */
        public int newsIndex(int position) {
            // Example with ads and 10 news items: getItemCount gives 10 + 1 + 2 = 13 rows; rows 5
            // and 10 are ads, row 6 maps to 6 - 1 - 1 = 4 and row 12 to 12 - 1 - 2 = 9, the last
            // item. Without ads row n maps to n - 1.
            return "recommended".equals(newsType) ? position - 1 - (getPepApp().shouldLoadAds() ? position / 5 : 0) : position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            // The header row holds the headlines, two bonus lists and a banner; each bonus list is
            // shown only on devices DeviceInfo.isModernVersion accepts and only if it has items
            // when the row is created.
            if (viewType == 0 && "recommended".equals(newsType)) {
                final HeaderViewHolder holder = new HeaderViewHolder(LayoutInflater.from(MainActivity3.this).inflate(R.layout.news_header, parent, false));
                // Kept in a local so the scroll listener below can read the first fully visible
                // headline.
                final SmoothLinearLayoutManager headlinesLayoutManager = new SmoothLinearLayoutManager(MainActivity3.this, LinearLayoutManager.HORIZONTAL, false);

                holder.headerRecycler1.setLayoutManager(headlinesLayoutManager);
                headlinesAdapter = new HeaderListAdapter(data.getHeadlines(), 1);
                holder.headerRecycler1.setAdapter(headlinesAdapter);

                if (DeviceInfo.isModernVersion() && !data.getBonusList1().isEmpty()) {
                    holder.headerRecycler2.setLayoutManager(new SmoothLinearLayoutManager(MainActivity3.this, LinearLayoutManager.HORIZONTAL, false));
                    bonus1Adapter = new HeaderListAdapter(data.getBonusList1(), 2);
                    holder.headerRecycler2.setAdapter(bonus1Adapter);
                } else {
                    holder.headerWrapper2.setVisibility(View.GONE);
                }

                if (DeviceInfo.isModernVersion() && !data.getBonusList2().isEmpty()) {
                    holder.headerRecycler3.setLayoutManager(new SmoothLinearLayoutManager(MainActivity3.this, LinearLayoutManager.HORIZONTAL, false));
                    bonus2Adapter = new HeaderListAdapter(data.getBonusList2(), 3);
                    holder.headerRecycler3.setAdapter(bonus2Adapter);
                } else {
                    holder.headerWrapper3.setVisibility(View.GONE);
                }

                holder.emptyTop.setVisibility(View.VISIBLE);

                holder.moreNewsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "more" links switch to the hot feed, or to the video feed with the
                        // user's sources.
                        clearFilters();
                        applyNewsType("hot");
                    }
                });
                holder.moreVideosText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearFilters();
                        sourceFilter = SettingsManager.getInstance(MainActivity3.this).getMySourcesString();
                        applyNewsType("video");
                    }
                });

                // The banner loads only when the app allows ads; adLoaded makes the expand
                // animation run once until clearFilters resets it.
                if (getPepApp().shouldLoadAds()) {
                    // Request a new Banner
                    holder.adView.loadAd(Utils.getAdRequest(null, User.getCurrentUser(MainActivity3.this).getLocation()));
                    holder.adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (!adLoaded) {
                                AppStyle.expand(holder.adLayout);
                            }
                            adLoaded = true;
                        }
                    });
                }

                // When scrolling stops, the first fully visible headline becomes the highlighted
                // dot; NO_POSITION (-1), when none is fully visible, highlights no dot.
                holder.updateDots(holder.headlinePosition);
                holder.headerRecycler1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            holder.headlinePosition = headlinesLayoutManager.findFirstCompletelyVisibleItemPosition();
                            holder.updateDots(holder.headlinePosition);
                        }
                    }
                });

                return holder;
            } else if (shouldShowAd(viewType)) {
                // Ad rows reuse the news card layout: the native ad's image, media, icon, call to
                // action, headline and body are mapped onto the card's views.
                final NewsItemViewHolder holder = new NewsItemViewHolder(LayoutInflater.from(MainActivity3.this).inflate(R.layout.news_item_2_ad, parent, false));

                String unitId;
                // Rows 5 and 15 use the first unit, 10 and 20 the second, and row 25 and later the
                // third.
                switch (viewType) {
                    case 5:
                        unitId = getString(R.string.ad_unit_native_recycler_1);
                        break;
                    case 10:
                        unitId = getString(R.string.ad_unit_native_recycler_2);
                        break;
                    case 15:
                        unitId = getString(R.string.ad_unit_native_recycler_1);
                        break;
                    case 20:
                        unitId = getString(R.string.ad_unit_native_recycler_2);
                        break;
                    default:
                        unitId = getString(R.string.ad_unit_native_recycler_3);
                        break;
                }

                NativeAdView adView = holder.cardView.findViewById(R.id.native_ad_view);
                final MediaView mediaView = adView.findViewById(R.id.media_view);
                adView.setImageView(holder.newsImage);
                adView.setMediaView(mediaView);
                adView.setIconView(holder.sourceIcon);
                adView.setCallToActionView(holder.timeText);
                adView.setHeadlineView(holder.titleText);
                adView.setBodyView(holder.descriptionText);

                new AdLoader.Builder(MainActivity3.this, unitId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // Fills the mapped views from the loaded ad; the call to action
                                // takes the place of the time text, and the body shows only when
                                // present.
                                if (nativeAd.getMediaContent() != null) {
                                    mediaView.setMediaContent(nativeAd.getMediaContent());
                                }

                                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

                                if (nativeAd.getIcon() != null) {
                                    Utils.loadImageUrl(nativeAd.getIcon().getUri().toString(), holder.sourceIcon, false, null);
                                } else {
                                    // An ad without an icon shows a fixed attention icon.
                                    Utils.loadImageResource(R.drawable.ic_attention, holder.sourceIcon);
                                }

                                holder.timeText.setText(nativeAd.getCallToAction());
                                holder.titleText.setText(nativeAd.getHeadline());
                                if (!Utils.isEmpty(nativeAd.getBody())) {
                                    holder.descriptionText.setText(nativeAd.getBody());
                                    holder.descriptionText.setVisibility(View.VISIBLE);
                                }

                                adView.setNativeAd(nativeAd);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                if (User.getCurrentUser(MainActivity3.this).isDevelopment()) {
                                    String error = "onAdFailedToLoad: Failed to load native ad: " + loadAdError.getMessage();
                                }
                                // A failed ad hides its view; a loaded one shows it.
                                adView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded() {
                                adView.setVisibility(View.VISIBLE);
                            }
                        })
                        .build().loadAd(Utils.getAdRequest(null, User.getCurrentUser(MainActivity3.this).getLocation()));

                return holder;
            } else if (specialPositions.contains(viewType)) {
                return new NewsItemViewHolder(LayoutInflater.from(MainActivity3.this).inflate(R.layout.news_item_2, parent, false));
            } else {
                return new NewsItemViewHolder(LayoutInflater.from(MainActivity3.this).inflate(layoutId, parent, false));
            }
        }

        /**
         * Binds one row. The header row refreshes its lists, ad rows are filled by their loader,
         * and news rows show the article at newsIndex(position); the last step may request the
         * next page.
         */
        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(RecyclerView.ViewHolder item, int position) {

            if (position == 0 && "recommended".equals(newsType)) {
                if (item instanceof HeaderViewHolder) {
                    if (headlinesAdapter != null) {
                        // Headlines are sorted newest first on each bind, before their adapter is
                        // refreshed.
                        Collections.sort(data.getHeadlines(), new Comparator<News>() {
                            @Override
                            public int compare(News o1, News o2) {
                                return o2.getDate().compareTo(o1.getDate());
                            }
                        });
                        headlinesAdapter.notifyDataSetChanged();
                    }

                    if (bonus1Adapter != null) {
                        bonus1Adapter.notifyDataSetChanged();
                    }

                    if (bonus2Adapter != null) {
                        bonus2Adapter.notifyDataSetChanged();
                    }

                    // The headlines may have changed in number, so their dots are drawn again.
                    ((HeaderViewHolder) item).updateDots(((HeaderViewHolder) item).headlinePosition);
                }
            } else if (shouldShowAd(position)) {
                return;
            } else {
                final News news = data.getNewsList().get(newsIndex(position));
                // The placeholder row is bound like any other but hidden below, keeping its space.
                boolean placeholder = news.getId() == -1;
                // The magazine and news_item_2 layouts, and special positions, load image variant
                // 1; others variant 2.
                boolean showAltDesign = layoutId == R.layout.magazin_news_item || layoutId == R.layout.news_item_2 || specialPositions.contains(position);
                boolean grid = layoutId == R.layout.news_item_3;

                final NewsItemViewHolder holder = (NewsItemViewHolder) item;

                // The first row, and the first two in the grid, show a top spacer; in feeds with a
                // tab row its height is set to tab row plus toolbar, matching the header above the
                // list.
                if (position == 0 || (grid && position == 1)) {
                    holder.emptyTop.setVisibility(View.VISIBLE);
                    if (("default".equals(newsType) && tabsVisible)
                            || "hot".equals(newsType)
                            || "video".equals(newsType)
                            || "nightlife".equals(newsType)) {
                        holder.emptyTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabLayout.getHeight() + toolbar.getHeight()));
                    }
                }

                String title = news.getTitle().trim();
                String source = news.getReadableSource();
                String time = Utils.formatTime(MainActivity3.this, news.getDate());

                // With Cyrillic enabled, title, source and time are converted from Latin; the
                // description is shown unconverted.
                if (SettingsManager.getInstance(MainActivity3.this).isCyrillicEnabled()) {
                    title = CyrillicLatinConverter.latinToCyrillic(title);
                    source = CyrillicLatinConverter.latinToCyrillic(source);
                    time = CyrillicLatinConverter.latinToCyrillic(time);
                }

                if (news.getDescription().isEmpty()) {
                    holder.descriptionText.setVisibility(View.GONE);
                } else {
                    // Descriptions appear only in the recommended, related and hot feeds.
                    if ("recommended".equals(newsType) || "related".equals(newsType) || "hot".equals(newsType)) {
                        holder.descriptionText.setText(news.getDescription());
                        holder.descriptionText.setVisibility(View.VISIBLE);
                    } else {
                        holder.descriptionText.setVisibility(View.GONE);
                    }
                }

                // Images load when the setting allows it or Wi-Fi is on; otherwise the image area
                // is removed. A row bound again shows it again once images load.
                if (SettingsManager.getInstance(MainActivity3.this).shouldLoadImages() || DeviceInfo.isWifiAvailable(MainActivity3.this)) {
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    Utils.loadImageUrl(news.getImage(showAltDesign ? 1 : 2), holder.newsImage, false, null);
                } else {
                    holder.imageLayout.setVisibility(View.GONE);
                }

                // On the video feed's hot tab the YouTube favicon replaces the source icon.
                if ("video".equals(newsType) && "hot".equals(videoType)) {
                    Utils.loadImageResource(Utils.getSourceFavicon("youtube.com"), holder.sourceIcon);
                } else {
                    Utils.loadImageResource(Utils.getSourceFavicon(news.getSource()), holder.sourceIcon);
                }

                holder.sourceText.setText(source);
                holder.titleText.setText(title);

                // With exactly one category filtered the category sidebar is hidden; otherwise it
                // takes the article's category colour.
                if ((!Utils.isEmpty(categoryFilter) && categoryFilter.split(",").length == 1)) {
                    holder.categorySidebar.setVisibility(View.GONE);
                } else {
                    holder.categorySidebar.setBackgroundColor(Utils.getCategoryColor(MainActivity3.this, news.getCategory()));
                }

                holder.timeText.setText(time);
                holder.sharesText.setText(String.valueOf(news.getShares()));

                // Narrow screens hide the source name and its divider.
                if (DeviceInfo.getDisplayWidth(MainActivity3.this) < Constants.NORMAL_SCREEN_WIDTH) {
                    holder.sourceText.setVisibility(View.GONE);
                    holder.dividerText.setVisibility(View.GONE);
                }

                // Share counts show only outside the list layout and outside the video, hot and
                // nightlife feeds.
                if (layoutId == R.layout.news_item_1 || "video".equals(newsType) || "hot".equals(newsType) || "nightlife".equals(newsType)) {
                    holder.sharesLayout.setVisibility(View.GONE);
                } else {
                    holder.sharesLayout.setVisibility(View.VISIBLE);
                }

                if (news.getVideosCount() > 0 && !"video".equals(newsType) && DeviceInfo.isModernVersion()) {
                    holder.videoText.setVisibility(View.VISIBLE);
                } else {
                    holder.videoText.setVisibility(View.GONE);
                }

                if (news.isGallery() && !"nightlife".equals(newsType) && !"video".equals(newsType)) {
                    holder.photoText.setVisibility(View.VISIBLE);
                } else {
                    holder.photoText.setVisibility(View.GONE);
                }

                if (news.hasSnippets()) {
                    holder.mediaText.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaText.setVisibility(View.GONE);
                }

                if (grid) {
                    holder.sourceText.setVisibility(View.GONE);
                    holder.dividerText.setVisibility(View.GONE);
                }

                // Tapping opens the screen that fits the feed, video player, gallery for
                // nightlife, or article reader, passing the News object.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("video".equals(newsType)) {
                            startActivity(new Intent(MainActivity3.this, VideoActivity.class)
                                    .putExtra("video_news", news)
                            );
                        } else if ("nightlife".equals(newsType)) {
                            startActivity(new Intent(MainActivity3.this, GalleryActivity.class)
                                    .putExtra("gallery_news", news)
                            );
                        } else {
                            startActivity(new Intent(MainActivity3.this, ArticleActivity.class)
                                    .putExtra("article_news", news)
                            );
                        }
                    }
                });

                holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Development users get admin options on long press; others share the
                        // article, and an IndexOutOfBoundsException from sharing is recorded and
                        // the press not consumed.
                        if (User.getCurrentUser(MainActivity3.this).isDevelopment()) {
                            return showAdminOptions(news);
                        } else {
                            try {
                                share(news);
                                return true;
                            } catch (IndexOutOfBoundsException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                });

                holder.cardView.setVisibility(placeholder ? View.INVISIBLE : View.VISIBLE);

                // Infinite scroll: binding the item five from the end requests the next page. With
                // 30 items, binding index 25 triggers it. The trailing placeholder counts as an
                // item. loadNewsPage ignores the call while a request is already running.
                if (hasMore && newsIndex(position) == data.getNewsList().size() - 5) {
                    loadNewsPage();
                }
            }
        }

        /**
         * True for every fifth row from 5 on (5, 10, 15, ...) in the recommended feed when ads are
         * enabled. Row 0 is excluded because it holds the header. An ad row shows no news item;
         * newsIndex skips it.
         */
        public boolean shouldShowAd(int position) {
            return getPepApp().shouldLoadAds() && "recommended".equals(newsType) && position > 0 && position % 5 == 0;
        }
    }

    /**
     * Holds the views shared by the news row layouts, the ad row layout and the header item
     * layouts.
     */
    public class NewsItemViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public View emptyTop;
        public RelativeLayout imageLayout;
        public LinearLayout sharesLayout;
        public TextView videoText, photoText, mediaText, dividerText, sourceText, timeText, titleText, descriptionText, sharesText;
        public ImageView sourceIcon, newsImage;
        public View categorySidebar;

        public NewsItemViewHolder(View itemView) {
            // Every layout inflated into this holder needs each id below; the font calls
            // dereference the text views without checking for null.
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            emptyTop = itemView.findViewById(R.id.news_empty_top);
            categorySidebar = itemView.findViewById(R.id.news_category_sidebar);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.news_image_layout);
            newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            sourceIcon = (ImageView) itemView.findViewById(R.id.news_source_icon);
            videoText = (TextView) itemView.findViewById(R.id.news_video_text);
            photoText = (TextView) itemView.findViewById(R.id.news_photo_text);
            mediaText = (TextView) itemView.findViewById(R.id.news_media_text);
            sourceText = (TextView) itemView.findViewById(R.id.news_source_text);
            dividerText = (TextView) itemView.findViewById(R.id.info_divider);
            timeText = (TextView) itemView.findViewById(R.id.news_time);
            titleText = (TextView) itemView.findViewById(R.id.news_title);
            descriptionText = (TextView) itemView.findViewById(R.id.news_description);
            sharesText = (TextView) itemView.findViewById(R.id.news_shares);
            sharesLayout = (LinearLayout) itemView.findViewById(R.id.news_shares_layout);

            videoText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            photoText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            mediaText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            sourceText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_regular"));
            dividerText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_regular"));
            timeText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_regular"));
            titleText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_regular"));
            descriptionText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_regular"));
            sharesText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_regular"));
        }
    }

    /**
     * Views of the recommended header: three horizontal lists with their wrappers, a banner, a
     * spacer, the dots under the headlines and the section labels.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView headerRecycler1, headerRecycler2, headerRecycler3;
        public LinearLayout headerWrapper1, headerWrapper2, headerWrapper3;
        public RelativeLayout adLayout;
        public AdView adView;
        public View emptyTop;
        public LinearLayout dotsLayout;

        /**
         * Index of the highlighted headline dot, updated when the headline list stops scrolling.
         */
        public int headlinePosition = 0;
        public TextView popularNewsText, popularVideosText, moreNewsText, moreVideosText, recommendedText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerRecycler1 = (RecyclerView) itemView.findViewById(R.id.header_recycler1);
            headerRecycler2 = (RecyclerView) itemView.findViewById(R.id.header_recycler2);
            headerRecycler3 = (RecyclerView) itemView.findViewById(R.id.header_recycler3);
            headerWrapper1 = (LinearLayout) itemView.findViewById(R.id.header_recycler1_wrapper);
            headerWrapper2 = (LinearLayout) itemView.findViewById(R.id.header_recycler2_wrapper);
            headerWrapper3 = (LinearLayout) itemView.findViewById(R.id.header_recycler3_wrapper);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.header_ad_layout_2);
            adView = (AdView) itemView.findViewById(R.id.header_adview_2);
            dotsLayout = (LinearLayout) itemView.findViewById(R.id.header_dots_layout);
            emptyTop = itemView.findViewById(R.id.header_empty_top);

            popularNewsText = (TextView) itemView.findViewById(R.id.tv_popular_news);
            popularVideosText = (TextView) itemView.findViewById(R.id.tv_popular_videos);
            moreNewsText = (TextView) itemView.findViewById(R.id.tv_more_popular_news);
            moreVideosText = (TextView) itemView.findViewById(R.id.tv_more_videos);
            recommendedText = (TextView) itemView.findViewById(R.id.tv_recommended);

            // Only the headline list snaps item by item.
            createSnapHelper().attachToRecyclerView(headerRecycler1);

            popularNewsText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            moreNewsText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            popularVideosText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            moreVideosText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
            recommendedText.setTypeface(Utils.getTypeface(MainActivity3.this, "typeface_roboto_condensed_bold"));
        }

        public LinearSnapHelper createSnapHelper() {
            // Moves one item per fling whatever its speed: the item at the snap position plus or
            // minus one by the fling's direction, limited to the list. Example: centred on item 3,
            // a fling with negative velocity targets 2; at item 0 it targets -1, which is limited
            // to 0.
            return new LinearSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    View centerView = findSnapView(layoutManager);
                    if (centerView == null) {
                        return RecyclerView.NO_POSITION;
                    }

                    int position = layoutManager.getPosition(centerView);
                    int targetPosition = -1;
                    if (layoutManager.canScrollHorizontally()) {
                        if (velocityX < 0) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    if (layoutManager.canScrollVertically()) {
                        if (velocityY < 0) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    final int firstItem = 0;
                    final int lastItem = layoutManager.getItemCount() - 1;
                    targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));

                    return targetPosition;
                }
            };
        }

        public void updateDots(int position) {

            // Removes the old dots and adds one per headline in newsData, coloured by theme at the
            // given position and gray elsewhere; a position out of range, like -1, leaves all
            // gray.
            dotsLayout.removeAllViews();

            TextView[] dots = new TextView[newsData.getHeadlines().size()];

            for (int i = 0; i < dots.length; i++) {

                dots[i] = new TextView(MainActivity3.this);
                dots[i].setText(Html.fromHtml(getString(R.string.dot)));
                dots[i].setTextSize(24);
                dots[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dots[i].setGravity(Gravity.CENTER);

                if (i != position) {
                    dots[i].setTextColor(ContextCompat.getColor(MainActivity3.this, R.color.soft_gray));
                } else {
                    dots[i].setTextColor(ContextCompat.getColor(MainActivity3.this, SettingsManager.getInstance(MainActivity3.this).getTheme().equals("dark_theme") ? R.color.orange : R.color.blue));
                }

                dotsLayout.addView(dots[i]);
            }
        }
    }

    /**
     * Adapter for one header list; viewType is fixed per adapter (1 headlines, 2 first bonus list,
     * 3 second bonus list) and picks the item layout, image variant and behaviour. Type 3 items
     * open the video screen and are not shared on long press. It holds the live list from
     * newsData, so changes show after notifyDataSetChanged.
     */
    public class HeaderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<News> items;
        public int viewType;

        public HeaderListAdapter(List<News> items, int viewType) {
            this.items = items;
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            if (type == 1) {
                return new NewsItemViewHolder(LayoutInflater.from(MainActivity3.this).inflate(R.layout.news_header_item_1, parent, false));
            } else if (type == 2) {
                return new NewsItemViewHolder(LayoutInflater.from(MainActivity3.this).inflate(R.layout.news_header_item_2, parent, false));
            } else {
                return new NewsItemViewHolder(LayoutInflater.from(MainActivity3.this).inflate(R.layout.news_header_item_3, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder item, int position) {
            final News news = items.get(position);
            final NewsItemViewHolder holder = (NewsItemViewHolder) item;

            String title = news.getTitle().trim();
            String source = news.getReadableSource();
            String time = Utils.formatTime(MainActivity3.this, news.getDate());

            if (SettingsManager.getInstance(MainActivity3.this).isCyrillicEnabled()) {
                title = CyrillicLatinConverter.latinToCyrillic(title);
                source = CyrillicLatinConverter.latinToCyrillic(source);
                time = CyrillicLatinConverter.latinToCyrillic(time);
            }

            // Unlike the main list, a header item keeps its image space as INVISIBLE when images
            // are off.
            if (SettingsManager.getInstance(MainActivity3.this).shouldLoadImages() || DeviceInfo.isWifiAvailable(MainActivity3.this)) {
                Utils.loadImageUrl(news.getImage(viewType == 1 ? 1 : 2), holder.newsImage, false, null);
            } else {
                holder.imageLayout.setVisibility(View.INVISIBLE);
            }

            Utils.loadImageResource(Utils.getSourceFavicon(news.getSource()), holder.sourceIcon);

            holder.sourceText.setText(source);
            holder.titleText.setText(title);
            holder.timeText.setText(time);
            holder.sharesText.setText(String.valueOf(news.getShares()));

            // Badges are set only outside the video feed and for types 1 and 2.
            if (!"video".equals(newsType) && viewType != 3) {
                holder.videoText.setVisibility(news.getVideosCount() > 0 && DeviceInfo.isModernVersion() ? View.VISIBLE : View.GONE);
                holder.photoText.setVisibility(news.isGallery() ? View.VISIBLE : View.GONE);
                holder.mediaText.setVisibility(news.hasSnippets() ? View.VISIBLE : View.GONE);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("video".equals(newsType) || viewType == 3) {
                        startActivity(new Intent(MainActivity3.this, VideoActivity.class)
                                .putExtra("video_news", news)
                        );
                    } else if ("nightlife".equals(newsType)) {
                        startActivity(new Intent(MainActivity3.this, GalleryActivity.class)
                                .putExtra("gallery_news", news)
                        );
                    } else {
                        startActivity(new Intent(MainActivity3.this, ArticleActivity.class)
                                .putExtra("article_news", news)
                        );
                    }
                }
            });

            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (User.getCurrentUser(MainActivity3.this).isDevelopment()) {
                        return showAdminOptions(news);
                    } else {

                        try {
                            if (viewType != 3) {
                                share(news);
                                return true;
                            } else {
                                return false;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            });
        }
    }

}
