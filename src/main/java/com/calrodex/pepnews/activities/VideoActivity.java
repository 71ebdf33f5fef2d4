/*
 * Shows the videos of one news item in a swipeable pager of video fragments, with page dots,
 * optional related news cards and an interstitial ad shown on the way out. onCreate reads the News
 * from the intent, sets up the views and toolbar, and builds the pager adapter from the news
 * item's video URLs. With a single video the dots are hidden and, for a youtube link, related news
 * is fetched and added as cards; with several videos the dots track the selected page. Back
 * navigation, whether from the button or the toolbar, runs through onBackPressed, which shows a
 * loaded interstitial at most once. Closing the ad calls onBackPressed again, and that second call
 * leaves normally. The menu actions all act on the video of the page currently shown.
 */
package com.calrodex.pepnews.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.fragments.VideoFragment;
import com.calrodex.pepnews.fragments.VideoFragment2;
import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.CyrillicLatinConverter;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.Data;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.services.PepService;
import com.calrodex.pepnews.services.PepServiceGenerator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class VideoActivity extends BaseActivity {

    public static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller must put the News parcelable; without it onCreate
     * shows an error and leaves at once.
     */
    public static final String NEWS = "video_news";

    /**
     * Only created when the app allows ads, so it stays null otherwise; onBackPressed reaches it
     * only after onAdLoaded has run, because the adShown check short-circuits first.
     */
    public InterstitialAd interstitialAd;

    public ViewPager videoPager;
    public LinearLayout dotsLayout;
    public LinearLayout newsLayout;
    public TextView relatedNewsTitle;

    public RelativeLayout adLayout;
    public FrameLayout adContainer;
    public View adViewPlaceholder;

    public VideoPagerAdapter pagerAdapter;

    public News news;
    /**
     * Starts true so back behaves normally until an ad has loaded; onAdLoaded clears it and
     * onBackPressed sets it again just before showing, so a loaded ad is shown once and the next
     * back exits.
     */
    public boolean adShown = true;
    public Toolbar toolbar;
    public TextView toolbarTitle;

    /**
     * Once cleared through setErrorLoadingVideo, the interstitial is skipped on back; nothing here
     * sets it true again.
     */
    public boolean videoOk = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        logFirebaseEvent("video_activity");

        // Keeps the display awake while a video may be playing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        news = getIntent().getParcelableExtra(NEWS);

        // Leaving here goes through onBackPressed with adShown still true, so it takes the normal
        // back path and never touches the null interstitialAd.
        if (news == null) {
            Toast.makeText(this, R.string.message_server_error, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        videoPager = (ViewPager) findViewById(R.id.video_view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.video_dots_layout);
        newsLayout = (LinearLayout) findViewById(R.id.video_news_layout);
        relatedNewsTitle = (TextView) findViewById(R.id.related_news_tv);
        adLayout = (RelativeLayout) findViewById(R.id.video_ad_layout);
        adContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        adViewPlaceholder = findViewById(R.id.adViewPlaceholder);

        relatedNewsTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_main_title);
        toolbarTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        toolbarTitle.setText(Utils.getDisplaySource(news.getSource()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), news.getVideos());
        videoPager.setAdapter(pagerAdapter);
        // Only page selection matters: the dots are redrawn so the active dot follows the page
        // shown.
        videoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                renderDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adLayout.setVisibility(View.GONE);

        // A single video needs no page indicator; related news is requested only when that one URL
        // is a youtube link, and loadRelatedNews then uses item 0 as the current page.
        if (news.getVideos().size() == 1) {
            dotsLayout.setVisibility(View.GONE);

            if (news.getVideos().get(0).contains("youtube.com")) {
                new NewsReceiver(new Handler());
                loadRelatedNews();
            }
        }
        else {
            dotsLayout.setVisibility(View.VISIBLE);
            // With several videos the first page is active at start, so the first dot is
            // highlighted.
            renderDots(0);
        }

        if (getPepApp().shouldLoadAds()) {
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        clearCache();
        super.onDestroy();
    }

    public final View createNewsCard(final News news) {
        // Inflated without attaching to newsLayout; showRelatedNews adds the returned view itself.
        View newsView = LayoutInflater.from(this).inflate(R.layout.news_item_1, newsLayout, false);
        CardView cardView = (CardView) newsView.findViewById(R.id.card_view);
        View sidebarView = newsView.findViewById(R.id.news_category_sidebar);
        RelativeLayout imageLayout = (RelativeLayout) newsView.findViewById(R.id.news_image_layout);
        ImageView newsImageView = (ImageView) newsView.findViewById(R.id.news_image);
        ImageView sourceImageView = (ImageView) newsView.findViewById(R.id.news_source_icon);
        TextView videoTextView = (TextView) newsView.findViewById(R.id.news_video_text);
        TextView galleryTextView = (TextView) newsView.findViewById(R.id.news_photo_text);
        TextView mediaTextView = (TextView) newsView.findViewById(R.id.news_media_text);
        TextView sourceTextView = (TextView) newsView.findViewById(R.id.news_source_text);
        TextView infoDividerTextView = (TextView) newsView.findViewById(R.id.info_divider);
        TextView timeTextView = (TextView) newsView.findViewById(R.id.news_time);
        TextView titleTextView = (TextView) newsView.findViewById(R.id.news_title);
        TextView sharesTextView = (TextView) newsView.findViewById(R.id.news_shares);
        LinearLayout sharesLayout = (LinearLayout) newsView.findViewById(R.id.news_shares_layout);

        String source = news.getReadableSource();
        String title = news.getTitle();
        String time = Utils.formatTime(this, news.getDate());

        // With the Cyrillic setting on, source, title and formatted time are converted before
        // being set, so all visible text uses one script.
        if (SettingsManager.getInstance(this).isCyrillicEnabled()) {
            source = CyrillicLatinConverter.latinToCyrillic(source);
            title = CyrillicLatinConverter.latinToCyrillic(title);
            time = CyrillicLatinConverter.latinToCyrillic(time);
        }

        // The thumbnail loads if the user allows images or Wi-Fi is available; otherwise the whole
        // image area is hidden rather than left empty.
        if (SettingsManager.getInstance(this).shouldLoadImages() || DeviceInfo.isWifiAvailable(this)) {
            Utils.loadImageUrl(news.getImage(News.SMALL_IMAGE), newsImageView, false, null);
        }
        else {
            imageLayout.setVisibility(View.GONE);
        }

        Utils.loadImageResource(Utils.getSourceFavicon(news.getSource()), sourceImageView);
        sourceTextView.setText(source);
        titleTextView.setText(title);
        sidebarView.setVisibility(View.GONE);
        timeTextView.setText(time);
        // The share count is set here but its layout is hidden just below, so it never shows on
        // these cards.
        sharesTextView.setText(String.valueOf(news.getShares()));

        sourceTextView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        timeTextView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        titleTextView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        sharesTextView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));

        sharesLayout.setVisibility(View.GONE);

        // On screens narrower than the normal width the source name and its divider are dropped to
        // leave room for the title and time.
        if (DeviceInfo.getDisplayWidth(this) < Constants.NORMAL_SCREEN_WIDTH) {
            sourceTextView.setVisibility(View.GONE);
            infoDividerTextView.setVisibility(View.GONE);
        }

        if (news.isGallery()) {
            galleryTextView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
            galleryTextView.setVisibility(View.VISIBLE);
        }

        if (news.hasSnippets()) {
            mediaTextView.setVisibility(View.VISIBLE);
        }

        // Opens the article and finishes this activity directly, so leaving this way bypasses
        // onBackPressed and never shows the interstitial.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logFirebaseEvent("article_from_video");
                startActivity(new Intent(VideoActivity.this, ArticleActivity.class).putExtra("article_news", news));
                finish();
            }
        });

        // Development users get admin options, whose return value decides whether the long press
        // is consumed; others share the item, and if sharing throws the error is recorded and
        // false is returned so the press is not consumed.
        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (User.getCurrentUser(VideoActivity.this).isDevelopment()) {
                    return showAdminOptions(news);
                }
                else {
                    try {
                        share(news);
                        return true;
                    }
                    catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });

        return newsView;
    }

    /**
     * Turns an embed URL into a page URL for sharing; dailymotion is checked first. For example
     * ".../youtube.com/embed/abc" becomes ".../youtube.com/watch?v=abc", and a dailymotion
     * ".../embed/video/x" becomes ".../video/x"; null gives "" and other URLs are returned
     * unchanged.
     */
    public final String toWatchUrl(String url) {
        if (url == null) {
            return "";
        }

        if (url.contains("dailymotion")) {
            return url.replace("embed/", "");
        }
        else if (url.contains("youtube.com")) {
            return url.replace("embed/", "watch?v=");
        }

        return url;
    }

    /**
     * Loads one interstitial for this screen, targeted by the news category and the user's
     * location; a failed load leaves adShown true, so back never tries to show it.
     */
    public final void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_video_interstitial));
        AdRequest adRequest = Utils.getAdRequest(news.getCategory(), User.getCurrentUser(this).getLocation());
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adShown = false;
            }

            @Override
            public void onAdClosed() {
                // Closing the ad re-enters onBackPressed with adShown already true, so this time
                // the activity actually leaves.
                onBackPressed();
            }

            @Override
            public void onAdFailedToLoad(int error) {

            }
        });
    }

    public void setErrorLoadingVideo() {
        videoOk = false;
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only if no video error was reported, it has not been shown yet and it
        // finished loading; otherwise back proceeds normally.
        if (videoOk && !adShown && interstitialAd.isLoaded()) {
            adShown = true;

            try {
                // Every fragment, including the video players, is removed before the ad appears,
                // so no video keeps running underneath it.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }

                interstitialAd.show();
            }
            catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // If removal or showing throws, the recursive call finds adShown already true and
                // falls through to the normal back path, so it cannot loop.
                onBackPressed();
            }
        }
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    /**
     * A null or empty result leaves the heading hidden; each call appends cards without clearing,
     * so a second delivery would add the cards again.
     */
    public final void showRelatedNews(Data data) {
        if (data == null || data.getNewsList().isEmpty()) {
            return;
        }

        for (News news : data.getNewsList()) {
            newsLayout.addView(createNewsCard(news));
        }

        relatedNewsTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds one dot per video each call; for example, with three videos and activeDot 1 the
     * dots are gray, highlighted, gray, with orange as the highlight under dark_theme and blue
     * otherwise. An index outside the range leaves all dots gray.
     */
    public final void renderDots(int activeDot) {
        dotsLayout.removeAllViews();
        int count = news.getVideos().size();
        TextView[] dots = new TextView[count];

        for (int i = 0; i < count; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml(getString(R.string.dot)));
            dots[i].setTextSize(24);
            dots[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dots[i].setGravity(Gravity.CENTER);

            if (i != activeDot) {
                dots[i].setTextColor(ContextCompat.getColor(this, R.color.soft_gray));
            }
            else {
                dots[i].setTextColor(ContextCompat.getColor(this, SettingsManager.getInstance(this).getTheme().equals("dark_theme") ? R.color.orange : R.color.blue));
            }

            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * Asks for up to 20 related items for the current video URL, using the light data type, with
     * the user's headers; the request runs asynchronously and results are added on the callback.
     */
    public final void loadRelatedNews() {
        PepService pepService = PepServiceGenerator.createService(PepService.class);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("t", "related");
        parameters.put("id", news.getVideos().get(videoPager.getCurrentItem()));
        parameters.put("l", "20");
        parameters.put("dt", "light");

        Call<Data> call = pepService.fetchNews(User.getCurrentUser(this).getHeaders(), parameters);

        if (User.getCurrentUser(VideoActivity.this).isDevelopment()) {
            String.format("CALL: %s", call.request().url().toString());
        }

        call.enqueue(new retrofit2.Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // The body can be null for a non-successful response, which showRelatedNews
                // ignores.
                Data data = response.body();
                showRelatedNews(data);
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                // Failure is treated like an empty result, so the related section simply stays
                // hidden.
                showRelatedNews(null);
                t.printStackTrace();
            }
        });
    }

    /**
     * Receives results on the handler it was created with and passes the Data stored under
     * "news_data" to showRelatedNews, the same path the network callback uses.
     */
    @SuppressLint("RestrictedApi")
    public class NewsReceiver extends ResultReceiver {

        @SuppressLint("RestrictedApi")
        public NewsReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            Data data = resultData.getParcelable("news_data");
            showRelatedNews(data);
        }
    }

    /**
     * Shares the title as subject and a message built from the page URL of the video currently
     * shown, not from its embed URL.
     */
    public final void shareVideo() {
        logFirebaseEvent("share_video");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, Utils.getShareMultimediaMessage(this, toWatchUrl(news.getVideos().get(videoPager.getCurrentItem()))));
        startActivity(Intent.createChooser(intent, getString(R.string.message_share_video)));
    }

    /**
     * The message may be null, as the menu's report action passes; the dialog gets the whole News
     * item for context.
     */
    public void reportVideoError(String message) {
        ReportErrorFragment fragment = ReportErrorFragment.newInstance(news, message);
        fragment.show(getSupportFragmentManager(), ReportErrorFragment.TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toolbar's up arrow goes through onBackPressed, so it can also trigger the
                // interstitial.
                onBackPressed();
                return true;
            }

            case R.id.action_share_video: {
                shareVideo();
                return true;
            }

            case R.id.action_related_news: {
                // Opens the related-news list for the current video URL and finishes this screen;
                // it breaks rather than returning, so the result comes from the superclass call
                // below.
                startActivity(new Intent(this, MainActivity3.class)
                        .putExtra("extra_type", "related")
                        .putExtra("extra_param", news.getVideos().get(videoPager.getCurrentItem())));
                finish();
                break;
            }

            case R.id.action_report_issue: {
                reportVideoError(null);
                return true;
            }

            case R.id.action_browser: {
                logFirebaseEvent("open_in_browser_video");
                // Opens the raw video URL of the current page, without the toWatchUrl conversion
                // used for sharing.
                openInBrowser(news.getVideos().get(videoPager.getCurrentItem()));
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * State-saving pager adapter over the news item's list of video URLs, the same list renderDots
     * counts. getItem picks VideoFragment2 when the device reports a modern version and
     * VideoFragment otherwise. An exception while committing page changes in finishUpdate is
     * recorded and swallowed instead of crashing the activity.
     */
    public class VideoPagerAdapter extends FragmentStatePagerAdapter {

        public List<String> videos;

        public VideoPagerAdapter(FragmentManager fragmentManager, List<String> videos) {
            super(fragmentManager);
            this.videos = videos;
        }

        @Override
        public Fragment getItem(int position) {
            if (DeviceInfo.isModernVersion()) {
                return VideoFragment2.newInstance(videos.get(position));
            }

            return VideoFragment.newInstance(videos.get(position));
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }
}
