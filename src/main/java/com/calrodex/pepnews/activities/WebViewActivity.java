/*
 * Shows one news article in a WebView and offers actions on it through the toolbar menu and a
 * floating open-in-browser button. onCreate reads the News from the intent extra named by NEWS and
 * leaves early when it is missing. Otherwise it wires the app bar, the scroll listener that hides
 * or shows the bar, the button and the WebView, then loads the article link and adds it to the
 * archive. The menu is built later in onCreateOptionsMenu, which keeps it in the menu field;
 * toggleSave and toggleFollow read and write SettingsManager and repaint the save and follow items
 * through that field. The scaleInPending flag is shared between the page-finished callback and a
 * delayed task posted in onCreate.
 */
package com.calrodex.pepnews.activities;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Set;

public class WebViewActivity extends BaseActivity {

    public final static String TAG = WebViewActivity.class.getSimpleName();


    /**
     * Intent extra key under which callers put the Parcelable News; onCreate treats a missing or
     * unreadable value as a server error.
     */
    public static final String NEWS = "web_view_news";

    public News news;
    public FloatingActionButton openInBrowserButton;

    public Toolbar toolbar;
    public TextView toolbarTitle;
    public AppBarLayout appBar;
    public NestedScrollView scrollLayout;

    public Menu menu;
    /**
     * True until a page finishes loading; the five-second task in onCreate reveals the
     * open-in-browser button only while it is still true.
     */
    public boolean scaleInPending = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so toggleSave and toggleFollow can update items once the menu exists; both are
        // first called just below, after inflation.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.article_menu, this.menu);
        // With false these calls only set icons and titles to match the stored state; nothing is
        // toggled or saved.
        toggleSave(false);
        toggleFollow(false);
        //show admin menu if needed
        this.menu.findItem(R.id.action_admin).setVisible(User.getCurrentUser(this).isDevelopment());
        //see all from this news source
        this.menu.findItem(R.id.action_see_all).setTitle(String.format(getString(R.string.menu_see_all_from), news.getReadableSource()));
        //original article
            this.menu.findItem(R.id.action_original).setVisible(false);
        return super.onCreateOptionsMenu(this.menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; unknown ids go to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_follow:
                toggleFollow(true);
                return true;
            case R.id.action_related:
                startActivity(new Intent(this, MainActivity3.class)
                        .putExtra("extra_type","related")
                        .putExtra("extra_param", String.valueOf(news.getId())));
                return true;
            case R.id.action_see_all:
                // Unlike the related-articles case, this case finishes the activity after opening
                // the source's list, so back does not return here.
                startActivity(new Intent(this, MainActivity3.class)
                        .putExtra("extra_type","default")
                        .putExtra("extra_param", news.getSource()));
                finish();
                return true;
            case R.id.action_save:
                toggleSave(true);
                return true;
            case R.id.action_share:
                share(news);
                return true;
            case R.id.action_admin:
                // The result of showAdminOptions is passed on as the consumed flag.
                return showAdminOptions(news);
            case R.id.action_browser:
                openInBrowser(news);
                return true;
            case R.id.action_report_issue:
                ReportErrorFragment.newInstance(news, null).show(getSupportFragmentManager(), ReportErrorFragment.TAG);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reflects, and with toggle true flips, whether the article's source is in the followed set.
     * After changing and storing the set it calls itself with false so the item is repainted for
     * the new state: a followed source is removed, the recursive call finds it absent, and it
     * shows the follow icon and title. Any exception is only reported to Crashlytics and printed.
     */
    public final void toggleFollow(boolean toggle) {
        try {
            Set<String> mySources = SettingsManager.getInstance(this).getMySources();
            if (mySources.contains(news.getSource())) {
                menu.findItem(R.id.action_follow).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_follow_checked_padding));
                menu.findItem(R.id.action_follow).setTitle(String.format(getString(R.string.menu_unfollow), news.getReadableSource()));
                if (toggle) {
                    // The set returned by getMySources is changed in place and then handed to
                    // updateMySources to be stored.
                    mySources.remove(news.getSource());
                    SettingsManager.getInstance(this).updateMySources(mySources);
                    toggleFollow(!toggle);
                    Toast.makeText(this, String.format(getString(R.string.message_source_removed), news.getReadableSource()), Toast.LENGTH_SHORT).show();
                }
            } else {
                menu.findItem(R.id.action_follow).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_follow_check_padding));
                menu.findItem(R.id.action_follow).setTitle(String.format(getString(R.string.menu_follow),news.getReadableSource()));
                if (toggle) {
                    mySources.add(news.getSource());
                    SettingsManager.getInstance(this).updateMySources(mySources);
                    toggleFollow(!toggle);
                    Toast.makeText(this, String.format(getString(R.string.message_source_added), news.getReadableSource()), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as toggleFollow, applied to the saved-articles list and keyed by the news id as
     * a string. The recursive call with false repaints the item after removeArticle or
     * saveArticle. A toast is shown only when saving, not when removing.
     */
    public final void toggleSave(boolean toggle) {
        try {
            if ((SettingsManager.getInstance(this).getMyArticles()).contains(String.valueOf(news.getId()))) {
                menu.findItem(R.id.action_save).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_saved_web_padding));
                menu.findItem(R.id.action_save).setTitle(R.string.menu_remove);
                if (toggle) {
                    SettingsManager.getInstance(this).removeArticle(news.getId());
                    toggleSave(false);
                }
            } else {
                menu.findItem(R.id.action_save).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_save_web_padding));
                menu.findItem(R.id.action_save).setTitle(R.string.menu_save);
                if (toggle) {
                    SettingsManager.getInstance(this).saveArticle(news.getId());
                    toggleSave(false);
                    Toast.makeText(this, R.string.message_article_saved, Toast.LENGTH_SHORT).show();
                }
            }
            // Any real toggle sets RESULT_OK, so a caller that started this activity for a result
            // can see that the saved list changed.
            if (toggle) {
                setResult(RESULT_OK);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public WebView webView;

    @Override
    public void onBackPressed() {
        // When no other activity of the task lies below this one, back opens MainActivity3 instead
        // of leaving the app.
        if(isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity3.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            // Slide transition for returning to the previous screen.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        logFirebaseEvent("webview_activity");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // getParcelableExtra can throw when the extra cannot be unparcelled; the error is
            // logged and news stays null, which is handled below.
            news = getIntent().getParcelableExtra(NEWS);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Without a News nothing below can work, so the activity shows an error toast, goes back
        // and returns early; otherwise the visit is recorded first.
        if(news == null) {
            Toast.makeText(this, R.string.message_server_error, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        } else news.visit(this);

        //animate Zoom in button if loading take a lot
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after onCreate through a Handler on the main thread. If
                // onPageFinished has not yet cleared scaleInPending, the button is scaled to full
                // size, animated over 300 ms on modern devices and set directly on others.
                if(scaleInPending) {
                    if (DeviceInfo.isModernVersion()) {
                        ViewCompat.animate(openInBrowserButton).scaleX(1).scaleY(1).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(300).start();
                    } else {
                        openInBrowserButton.setScaleX(1);
                        openInBrowserButton.setScaleY(1);
                    }
                }
            }
        }, 5000);

        //try to cancel the notification of this news
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the news id narrowed with intValue; any failure here is only
            // logged and does not stop setup.
            notificationManager.cancel(news.getId().intValue());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Must be assigned before the ScrollListener below gets scroll events, since that listener
        // animates activity.appBar.
        appBar = (AppBarLayout) findViewById(R.id.appbar);

        //toolbar title
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        // The title shows the display form of the source in a custom TextView; the built-in title
        // is switched off below.
        toolbarTitle.setText(Utils.getDisplaySource(news.getSource()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //scroll layout with FAB
        scrollLayout = findViewById(R.id.nested_scroll_layout);
        scrollLayout.setOnScrollChangeListener(new ScrollListener(this));

        //open in browser button
        openInBrowserButton = findViewById(R.id.open_in_browser);
        openInBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInBrowser(news);
            }
        });

        //init web page
        webView = findViewById(R.id.news_web_view);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //remove scroll bar space
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                return super.onConsoleMessage(cmsg);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // Every link opened from the page loads in this same WebView rather than being
                // handed to another app; this overload serves API N and later.
                view.loadUrl(request.getUrl().toString());
                // handled: the WebView does not load it a second time
                return true;
            }
            // String-URL overload for older API levels, with the same behaviour.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
                ((ProgressBar) findViewById(R.id.news_progress_bar)).setVisibility(View.GONE); //progress bar
                // This can run for each navigation. If the first finish comes before the
                // five-second task runs, that task leaves the button untouched.
                scaleInPending = false;
            }
        });
        // Clearing the cache, LOAD_NO_CACHE and the disabled app cache together make every load
        // come from the network rather than from stored copies.
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled and may open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Overview mode with a wide viewport fits the page width to the screen; zoom is enabled
        // with visible on-screen controls.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setEnableSmoothTransition(true);
        // Loading starts only after the clients and settings above are in place, so they apply to
        // the first page.
        webView.loadUrl(news.getLink());

        //add to archive
        SettingsManager.getInstance(this).addToArchive(news.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
