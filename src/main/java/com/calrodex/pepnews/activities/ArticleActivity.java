/*
 * Shows one news article: it starts from an article passed in the intent, or one rebuilt from a
 * link's path, draws a header at once, then fetches the full article from the server and fills in
 * the body, the bonus lists, embeds and ads. onCreate calls bindNews(true) for the header and then
 * fetchNewsData, whose callback calls applyData; applyData replaces the news with the server copy
 * and calls bindNews(false) for the body, or shows a reload card that starts the fetch again. The
 * news field is shared by these steps and by the menu, click and back handlers, and background
 * threads change its image and video lists by posting to the main thread. onBackPressed chooses
 * between closing the spotlight, the rate dialog, a pending interstitial and leaving.
 */
package com.calrodex.pepnews.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.helpers.AppStyle;
import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.CyrillicLatinConverter;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.Data;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.models.pojo.Ad;
import com.calrodex.pepnews.services.DataService;
import com.calrodex.pepnews.services.EmbedHandler;
import com.calrodex.pepnews.services.PepService;
import com.calrodex.pepnews.services.PepServiceGenerator;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.SimpleTarget;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click and long-click listener for the header and card views, switching
 * on view ids, and it is the EmbedHandler.Loader whose load callback appends embed views to the
 * article body.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, EmbedHandler.Loader
{
    /**
     * Tag used by Utils.printLogs when the server response is dumped for development users.
     */
    public static final String TAG = ArticleActivity.class.getSimpleName();
    /**
     * Intent extra key under which callers pass the News parcel; the bonus cards use it to open
     * another article in a new instance of this activity.
     */
    public static final String NEWS = "article_news";
    public static final String FROM_NOTIFICATION = "from_notification";
    /**
     * Result receiver that reads a Data parcel stored under "news_data" and hands it to applyData,
     * the same entry point the network callback uses.
     */
    @SuppressLint("RestrictedApi")
    public class NewsReceiver extends ResultReceiver
    {
        @SuppressLint("RestrictedApi")
        public NewsReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData)
        {
            // A missing "news_data" entry gives null here, and applyData then shows the reload
            // card.
            Data data = resultData.getParcelable("news_data");
            applyData(data);
        }
    }

    public TextView sourceText;
    public TextView newsDateTime;
    public TextView newsTitle;
    public TextView newsDescription;
    public TextView photoText;
    public TextView categoryText;
    public TextView latestNewsTitle;
    public TextView moreLatestNews;
    public TextView relatedNewsTitle;
    public TextView moreRelatedNews;
    public TextView originalArticleTitle;
    public TextView loadingErrorTitle;
    public TextView watchVideoTitle;
    public TextView watchGalleryTitle;
    public ImageView sourceIcon;
    public ImageView followIcon;
    public ImageView browserButton;
    public ImageView errorButton;
    public NestedScrollView nestedScrollLayout;
    public LinearLayout newsArticleLayout;
    public LinearLayout latestNewsBonus;
    public LinearLayout latestNewsLayout;
    public LinearLayout relatedNewsBonus;
    public LinearLayout relatedNewsLayout;
    public ShareButton facebookShareButton;
    public FrameLayout adViewContainer;
    public View bottomAdPlaceholder;
    public AdView bottomAdView;
    /** The inline and in-article ads made for the article, destroyed with the screen. */
    public List<AdView> adViews = new ArrayList<>();
    /**
     * Both requests are built in onCreate before the fetch starts, because bindNews(false) reads
     * them when the server data arrives.
     */
    public AdRequest inlineAdRequest;
    public AdRequest bottomAdRequest;
    /**
     * Only set when loadInterstitial runs, which needs both shouldLoadAds and
     * shouldLoadInterstitial(true) to hold in onCreate.
     */
    public InterstitialAd interstitialAd;
    /**
     * Starts true so onBackPressed does not try to show an ad that is not loaded; onAdLoaded sets
     * it to false, and showing the ad or opening a video sets it back to true.
     */
    public boolean interstitialShown = true;
    public CardView reloadCard;
    public CardView watchVideoCard;
    public CardView watchGalleryCard;
    public CardView originalArticleCard;
    public RelativeLayout photoLayout;
    public RelativeLayout categoryLayout;
    public View descriptionDivider;
    public MKLoader loader;
    public RelativeLayout adBottomLayout;
    public Spotlight spotlight;
    public News news;
    public Menu menu;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;
    public ImageView backdropImage;
    /**
     * True while the app bar is fully collapsed and the toolbar shows the source and category; the
     * menu updaters read it so they blank the title only when it is not collapsed.
     */
    public boolean collapsedTitle;
    /**
     * Set by the backdrop image callback; applyData and the reload card read it to retry the large
     * image only if it has not yet loaded.
     */
    public boolean imageLoaded;
    /**
     * Set by applyData when at least one entry of the first bonus list differs from the shown
     * article; bindNews(false) uses it to show or hide the latest section.
     */
    public boolean hasLatestBonus;
    public boolean hasRelatedBonus;
    /**
     * Mirrors the spotlight's start and end callbacks, so the first back press closes the tutorial
     * instead of leaving the screen.
     */
    public boolean spotlightActive;
    /**
     * Guards the bottom banner's onAdLoaded so its layout is expanded once, even if the banner
     * loads again.
     */
    public boolean adLoaded;

    /**
     * Picks the parent layout and the look of a card in createBonusItem: latest cards keep their
     * image and category sidebar, related cards drop both.
     */
    public static final int BONUS_LATEST = 1;
    public static final int BONUS_RELATED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        // Reading the parcel is wrapped so a bad intent is recorded to Crashlytics and the code
        // falls through to the link path below with news still null.
        logFirebaseEvent("article_activity");
        try
        {
            news = getIntent().getParcelableExtra(NEWS);
            getIntent().getBooleanExtra(FROM_NOTIFICATION, false);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // No parcel means the activity was opened from a link, so a minimal News is built from the
        // path and the server fills in the rest.
        if (news == null)
        {
            try
            {
                Intent intent = getIntent();
                intent.getAction();
                Uri uri = intent.getData();
                List<String> pathSegments = uri.getPathSegments();
                // The hash is the last segment with every letter a removed, and the source is the
                // part before the first hyphen of the segment before it; for a path ending in
                // nova-rs/a123 that gives hash 123 and source nova.
                String hash = pathSegments.get(pathSegments.size() - 1).replace("a", "");//Last path segment holds the hash
                String source = pathSegments.get(pathSegments.size() - 2).split("-")[0]; //From 'nova-rs' get raw name to 'nova'
                news = new News();
                news.setHash(hash);
                news.setSource(source);
            }
            catch (Exception e)
            {
                // A missing URI or a path with fewer than two segments throws here; the user sees
                // a server error and the activity leaves before any view is bound.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Toast.makeText(this, R.string.message_server_error, Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }
        }
        else //In case we are from notification
        {
            try
            {
                // The news id is used as the notification id, so the notification that opened this
                // article is removed from the tray.
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(news.getId().intValue());
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        // A missing connection only warns; the code still fetches, and a failed fetch shows the
        // reload card.
        if (!DeviceInfo.isNetworkAvailable(this))
        {
            Toast.makeText(this, R.string.message_no_internet_connection, Toast.LENGTH_SHORT).show();
        }
        // Called before any view is bound, so the visit is recorded even if a later step fails.
        news.visit(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupAppBar();

        sourceIcon = (ImageView)findViewById(R.id.news_source_icon);
        followIcon = (ImageView)findViewById(R.id.news_source_follow_icon);
        browserButton = (ImageView)findViewById(R.id.article_browser);
        errorButton = (ImageView)findViewById(R.id.article_error);
        sourceText = (TextView)findViewById(R.id.news_source);
        newsDateTime = (TextView)findViewById(R.id.news_date_and_time);
        facebookShareButton = (ShareButton)findViewById(R.id.fb_share_button);
        newsTitle = (TextView)findViewById(R.id.news_title);
        newsDescription = (TextView)findViewById(R.id.news_description);
        bottomAdView = (AdView)findViewById(R.id.adViewBottom);
        adViewContainer = (FrameLayout)findViewById(R.id.adViewContainer);
        bottomAdPlaceholder = findViewById(R.id.bottomAdPlaceholder);
        descriptionDivider = findViewById(R.id.news_description_divider);
        latestNewsLayout = (LinearLayout)findViewById(R.id.latest_news_layout);
        latestNewsTitle = (TextView)findViewById(R.id.latest_news_title);
        moreLatestNews = (TextView)findViewById(R.id.more_latest_news);
        latestNewsBonus = (LinearLayout)findViewById(R.id.latest_news_bonus);
        relatedNewsBonus = (LinearLayout)findViewById(R.id.related_news_bonus);
        relatedNewsLayout = (LinearLayout)findViewById(R.id.related_news_layout);
        relatedNewsTitle = (TextView)findViewById(R.id.related_news_title);
        moreRelatedNews = (TextView)findViewById(R.id.more_related_news);
        originalArticleTitle = (TextView)findViewById(R.id.original_article_title);
        watchVideoTitle = (TextView)findViewById(R.id.watch_video_title);
        watchGalleryTitle = (TextView)findViewById(R.id.watch_gallery_title);
        loadingErrorTitle = (TextView)findViewById(R.id.loading_error_title);
        photoText = (TextView)findViewById(R.id.article_photo_text);
        categoryText = (TextView)findViewById(R.id.article_category_text);
        nestedScrollLayout = (NestedScrollView)findViewById(R.id.nested_scroll_layout);
        newsArticleLayout = (LinearLayout)findViewById(R.id.news_article_layout);
        reloadCard = (CardView)findViewById(R.id.card_view_reload);
        watchVideoCard = (CardView)findViewById(R.id.card_view_watch_video);
        watchGalleryCard = (CardView)findViewById(R.id.card_view_watch_gallery);
        originalArticleCard = (CardView)findViewById(R.id.card_view_original_article);
        photoLayout = (RelativeLayout)findViewById(R.id.article_photo);
        categoryLayout = (RelativeLayout)findViewById(R.id.article_category);
        loader = (MKLoader)findViewById(R.id.loader);
        adBottomLayout = (RelativeLayout)findViewById(R.id.ad_bottom_layout);

        sourceText.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        newsDateTime.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        facebookShareButton.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        newsTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        newsDescription.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        photoText.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        categoryText.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        latestNewsTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        moreLatestNews.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        relatedNewsTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        moreRelatedNews.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        originalArticleTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        watchVideoTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        watchGalleryTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        loadingErrorTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));
        photoLayout.setOnClickListener(this);
        sourceText.setOnClickListener(this);
        facebookShareButton.setOnClickListener(this);
        errorButton.setOnClickListener(this);
        browserButton.setOnClickListener(this);
        moreLatestNews.setOnClickListener(this);
        moreRelatedNews.setOnClickListener(this);
        reloadCard.setOnClickListener(this);
        watchVideoCard.setOnClickListener(this);
        watchGalleryCard.setOnClickListener(this);
        originalArticleCard.setOnClickListener(this);
        errorButton.setOnLongClickListener(this);
        browserButton.setOnLongClickListener(this);

        // These sections stay hidden until bindNews(false) or applyData decides on them from the
        // server data, so the header-only first pass shows none of them.
        photoLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
        latestNewsBonus.setVisibility(View.GONE);
        relatedNewsBonus.setVisibility(View.GONE);
        adBottomLayout.setVisibility(View.GONE);
        reloadCard.setVisibility(View.GONE);
        watchVideoCard.setVisibility(View.GONE);
        watchGalleryCard.setVisibility(View.GONE);
        originalArticleCard.setVisibility(View.GONE);
        // Header pass with the passed-in or link-built news; the body pass follows once
        // fetchNewsData returns.
        bindNews(true);

        //Load ads
        if (getPepApp().shouldLoadAds())
        {
            // Both requests carry the article category and the user location; the bottom one is
            // used by the banner and the inline one by the banner that bindNews(false) creates.
            inlineAdRequest = Utils.getAdRequest(news.getCategory(), User.getCurrentUser(this).getLocation());
            bottomAdRequest = Utils.getAdRequest(news.getCategory(), User.getCurrentUser(this).getLocation());
            // The bottom layout is expanded only after the first real load, so no empty space
            // shows when no ad comes back.
            bottomAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    if (!adLoaded)
                    {
                        AppStyle.expand(adBottomLayout);
                    }
                    adLoaded = true;
                }
            });
            if (getPepApp().shouldLoadInterstitial(true))
            {
                loadInterstitial();
            }
        }

        new NewsReceiver(new Handler());
        fetchNewsData();

        // The level is raised to 1 before the spotlight is posted, so the report-issue tutorial
        // runs once per install on modern versions.
        if (DeviceInfo.isModernVersion() && SettingsManager.getInstance(this).getArticleSpotlightLevel() < 1)
        {
            SettingsManager.getInstance(this).setArticleSpotlightLevel(1);
            // Posting waits until the button has been laid out, because showReportSpotlight needs
            // its window position and size.
            errorButton.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showReportSpotlight();
                }
            });
        }
    }

    /**
     * Puts a circle of radius 60 on the centre of the report button; for a button at x 900 with
     * width 96 the point is x 948, and y is worked out the same way from its top and height.
     */
    public final void showReportSpotlight()
    {
        int[] location = new int[2];
        errorButton.getLocationInWindow(location);

        float x = location[0] + (errorButton.getWidth() / 2f);
        float y = location[1] + (errorButton.getHeight() / 2f);

        SimpleTarget reportErrorTarget = new SimpleTarget.Builder(this)
                .setPoint(x, y)
                .setShape(new Circle(60f))
                .setTitle(getString(R.string.menu_report_issue))
                .setDescription(getString(R.string.spotlight_report_error))
                .build();
        // Touching outside the circle closes it, and the state listener keeps spotlightActive in
        // step for onBackPressed.
        spotlight = Spotlight.with(this)
                .setOverlayColor(R.color.background)
                .setDuration(100L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(reportErrorTarget)
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(new OnSpotlightStateChangedListener()
                {
                    @Override
                    public void onStarted()
                    {
                        spotlightActive = true;
                    }

                    @Override
                    public void onEnded()
                    {
                        spotlightActive = false;
                    }
                });
        spotlight.start();
    }

    /**
     * Builds the single-article query from the current news and runs it asynchronously; both
     * outcomes end in applyData, which also drives the reload card, so the reload click calls this
     * again.
     */
    public final void fetchNewsData()
    {
        PepService service = PepServiceGenerator.createService(PepService.class);
        // The keys and fixed values are sent as they are; the id is left out for link-opened
        // articles, so the server must find them by source and hash.
        Map<String, String> options = new HashMap<>();
        options.put("t", "single");
        options.put("s", news.getSource());
        if (news.getId() != null) //Null when opened from a link
        {
            options.put("id", String.valueOf(news.getId()));
        }
        options.put("h", news.getHash());
        options.put("l", "8");
        options.put("dt", "light");

        // The request headers come from the current user, the same user object that chooses
        // development logging and ad location.
        Call<Data> call = service.fetchNews(User.getCurrentUser(this).getHeaders(), options);
        if (User.getCurrentUser(this).isDevelopment())
        {
            String.format("CALL: %s", call.request().url().toString());
        }
        call.enqueue(new Callback<Data>()
        {
            @Override
            public void onFailure(Call<Data> call, Throwable t)
            {
                applyData(null);
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<Data> call, Response<Data> response)
            {
                // Retrofit gives a null body for an unsuccessful HTTP status, and that also
                // reaches applyData as null and shows the reload card.
                Data data = response.body();
                if (User.getCurrentUser(ArticleActivity.this).isDevelopment())
                {
                    Utils.printLogs(TAG, new Gson().toJson(data));
                }
                applyData(data);
            }
        });
    }

    /**
     * With data, the first list entry replaces the shown news, the two bonus lists become cards
     * and bindNews(false) draws the body; with null, the loader is hidden and the reload card is
     * shown.
     */
    public final void applyData(Data data)
    {
        if (data != null)
        {
            reloadCard.setVisibility(View.GONE);
            // An empty list keeps the passed-in news, so bindNews(false) then draws whatever it
            // already carries.
            if (!data.getNewsList().isEmpty())
            {
                news = data.getNewsList().get(0);//Replace passed news with the one coming from server
                // The server copy may have a different image, so the backdrop is loaded again
                // unless it already succeeded, and only when images are allowed or Wi-Fi is up.
                if (!imageLoaded && (SettingsManager.getInstance(ArticleActivity.this).shouldLoadImages() || DeviceInfo.isWifiAvailable(this)))
                {
                    loadBackdropImage();
                }
            }
            // Entries equal to the shown article are skipped, so a list holding only the article
            // itself leaves hasLatestBonus false and the section hidden.
            if (data.getBonusList1() != null && data.getBonusList1().size() != 0)
            {
                for (News bonusNews : data.getBonusList1())
                {
                    if (!bonusNews.equals(news))
                    {
                        hasLatestBonus = true;
                        latestNewsLayout.addView(createBonusItem(bonusNews, BONUS_LATEST));
                    }
                }
            }
            // The second list feeds the related section with the same skip rule and sets
            // hasRelatedBonus.
            if (data.getBonusList2() != null && data.getBonusList2().size() != 0)
            {
                for (News bonusNews : data.getBonusList2())
                {
                    if (!bonusNews.equals(news))
                    {
                        hasRelatedBonus = true;
                        relatedNewsLayout.addView(createBonusItem(bonusNews, BONUS_RELATED));
                    }
                }
            }
            // Runs after the bonus flags are set, because the body pass reads hasRelatedBonus both
            // for the last-ad placement and for the section's visibility.
            bindNews(false);
        }
        else //Show Reload card
        {
            loader.setVisibility(View.GONE);
            reloadCard.setVisibility(View.VISIBLE);
        }
    }


    @SuppressLint("NewApi")
    public final void bindNews(boolean isHeader)
    {
        // Runs on both passes, so each Instagram entry may be resolved by two threads; the
        // main-thread update adds a link only once.
        resolveInstagramMedia();

        String sourceReadable = news.getReadableSource();
        String dateTime = Utils.formatTime(this, news.getDate());
        String category = Utils.getCategoryLocale(this, news.getCategory()).toUpperCase();
        String newsTitleText = news.getTitle();
        String newsDescriptionText = news.getDescription();
        if (SettingsManager.getInstance(this).isCyrillicEnabled())
        {
            sourceReadable = CyrillicLatinConverter.latinToCyrillic(sourceReadable);
            dateTime = CyrillicLatinConverter.latinToCyrillic(dateTime);
            category = CyrillicLatinConverter.latinToCyrillic(category);
            newsTitleText = CyrillicLatinConverter.latinToCyrillic(newsTitleText);
            newsDescriptionText = CyrillicLatinConverter.latinToCyrillic(newsDescriptionText);
        }
        // Emptiness is checked on the original title, while the possibly converted text is what is
        // shown.
        if (!news.getTitle().isEmpty())
        {
            newsTitle.setVisibility(View.VISIBLE);
            newsTitle.setText(newsTitleText);
        }
        else
        {
            newsTitle.setVisibility(View.GONE);
        }
        if (!newsDescriptionText.isEmpty())
        {
            newsDescription.setVisibility(View.VISIBLE);
            // The quote test runs on the original description, and a quote switches the
            // description to the italic face.
            if (Utils.isQuote(news.getDescription()))
            {
                newsDescription.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_italic"));
            }
            newsDescription.setText(newsDescriptionText);
        }
        else
        {
            newsDescription.setVisibility(View.GONE);
        }
        // Header-only work: it runs once, from onCreate, so these fields keep the passed-in values
        // even after the server copy replaces news.
        if (isHeader)
        {
            sourceText.setText(sourceReadable);
            Utils.loadImageResource(Utils.getSourceFavicon(news.getSource()), sourceIcon);
            newsDateTime.setText(dateTime);
            categoryText.setText(category);
            categoryLayout.setVisibility(View.VISIBLE);
            categoryLayout.setBackgroundColor(Utils.getCategoryColor(this, news.getCategory()));
            categoryText.setTextColor(Utils.getCategoryTextColor(this, news.getCategory()));

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(news.getDescription())
                    .setContentUrl(Uri.parse(news.getShareLink()))
                    .build();
            facebookShareButton.setShareContent(content);

            // Adds the article id to the archive at the time the screen opens.
            SettingsManager.getInstance(this).addToArchive(news.getId());
        }
        else
        {
            loader.setVisibility(View.GONE);

            if (news.isGallery())
            {
                photoLayout.setVisibility(View.VISIBLE);
                // Gives the photo label followed by the image count in brackets, for example label
                // [ 7 ] for seven images.
                photoText.setText(String.format("%s [ %s ]", getString(R.string.label_photo), news.getImagesCount()));
            }
            else
            {
                photoLayout.setVisibility(View.GONE);
            }
            // The video card needs at least one video and a modern system version; the gallery
            // card follows isGallery alone.
            watchVideoCard.setVisibility(news.getVideos().size() > 0 && DeviceInfo.isModernVersion() ? View.VISIBLE : View.GONE);
            watchGalleryCard.setVisibility(news.isGallery() ? View.VISIBLE : View.GONE);

            // The divider is shown only under a visible description with neither media card below
            // it, so the cards act as the separator otherwise.
            if (newsDescription.getVisibility() == View.VISIBLE && watchVideoCard.getVisibility() == View.GONE && watchGalleryCard.getVisibility() == View.GONE)
            {
                descriptionDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                descriptionDivider.setVisibility(View.GONE);
            }

            if (!news.getArticleParts().isEmpty())
            {
                // A custom ad, if the app has one for this news, goes after the paragraph at a
                // third of the list; for 12 parts that is index 4, and with no ad the index is -1
                // and never matches.
                Ad ad = getPepApp().getAd(news);
                int adPosition = ad != null ? news.getArticleParts().size()/3 : -1;
                // Banner spacing grows with length: under 10 parts every 5th index, under 20 every
                // 6th, under 30 every 7th, otherwise every 8th.
                int adPositionStep =  news.getArticleParts().size() < 10 ? 5 : news.getArticleParts().size() < 20 ? 6 : news.getArticleParts().size() < 30 ? 7 : 8;
                int adCounter = 0;
                for (int i = 0; i < news.getArticleParts().size(); i++)
                {
                    String bodyText = news.getArticleParts().get(i);
                    // One of the first two paragraphs that repeats the description is dropped; the
                    // continue also skips the ad checks for that index.
                    if (i < 2 && Utils.isDescriptionSameAsBeginningOfArticle(news.getDescription(), bodyText))
                    {
                        continue;
                    }
                    TextView paragraphView = new TextView(this);

                    LinearLayout.LayoutParams paragraphParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paragraphParams.setMargins(0, 0, 0, 30);

                    paragraphView.setLayoutParams(paragraphParams);
                    paragraphView.setTextSize(20);
                    // The paragraph colour comes from the theme name, light gray for dark_theme
                    // and light dark for any other.
                    paragraphView.setTextColor(ContextCompat.getColor(this,SettingsManager.getInstance(this).getTheme().equals("dark_theme") ? R.color.light_gray : R.color.light_dark));
                    if (SettingsManager.getInstance(this).isCyrillicEnabled())
                    {
                        paragraphView.setText(CyrillicLatinConverter.latinToCyrillic(bodyText));
                    }
                    else
                    {
                        paragraphView.setText(bodyText);
                    }
                    if (Utils.isQuote(bodyText))
                    {
                        paragraphView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_italic"));
                    }
                    else
                    {
                        paragraphView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
                    }

                    // Index 0 never gets a banner. A banner goes before a paragraph whose index is
                    // a multiple of the step, that is longer than 50 characters and is not the
                    // last; adCounter counts these, and its parity chooses the ad unit.
                    if (getPepApp().shouldLoadAds() && i > 0)
                    {
                        if (i % adPositionStep == 0 && bodyText.length() > 50 && news.getArticleParts().size() > i + 1 && adCounter >= 0)
                        {
                            newsArticleLayout.addView(createInArticleAd(adCounter));
                            adCounter++;
                        }
                        else if (i == (news.getArticleParts().size() - (!hasRelatedBonus && bodyText.length() <= 150 ? 3 : 2) ) && adCounter == 0)
                        {
                            newsArticleLayout.addView(createInArticleAd(adCounter));
                            adCounter--;
                        }
                    }
                    newsArticleLayout.addView(paragraphView);

                    // The custom ad is inflated after its paragraph; an empty image or message
                    // hides that view, and only a non-empty link makes the card open the browser.
                    if (i == adPosition)
                    {
                        LayoutInflater inflater = LayoutInflater.from(ArticleActivity.this);
                        View adView = inflater.inflate(R.layout.advert_layout, newsArticleLayout, false);
                        AppCompatImageView advertImage = (AppCompatImageView)adView.findViewById(R.id.advert_image);
                        AppCompatTextView advertMessage = (AppCompatTextView)adView.findViewById(R.id.advert_message);

                        if (ad.getImage().isEmpty())
                        {
                            advertImage.setVisibility(View.GONE);
                        }
                        else
                        {
                            Utils.loadImageUrl(ad.getImage(), advertImage, false, null);
                        }
                        if (!ad.getLink().isEmpty())
                        {
                            adView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    openInBrowser(ad.getLink());
                                }
                            });
                        }
                        if (ad.getMessage().isEmpty())
                        {
                            advertMessage.setVisibility(View.GONE);
                        }
                        else
                        {
                            advertMessage.setTypeface(Utils.getTypeface(ArticleActivity.this, "typeface_roboto_condensed_bold"));
                            if (SettingsManager.getInstance(ArticleActivity.this).isCyrillicEnabled())
                            {
                                advertMessage.setText(CyrillicLatinConverter.latinToCyrillic(ad.getMessage()));
                            }
                            else
                            {
                                advertMessage.setText(ad.getMessage());
                            }
                        }
                        newsArticleLayout.addView(adView);
                    }
                }

                // Snippet embeds are fetched by EmbedHandler using the article hash, and each
                // result comes back through load, which appends it after the paragraphs.
                if (news.hasSnippets())
                {
                    EmbedHandler embedHandler = new EmbedHandler(this);
                    embedHandler.execute(String.format("%s/snippets?hash=%s", "http://publisher.example", news.getHash()));
                }
                newsArticleLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                newsArticleLayout.setVisibility(View.GONE);
            }

            //Exclude these sources from Original article
            if (news.getSource().equals("bljesak") || news.getSource().equals("sopba") || news.getSource().equals("mondoba") || news.getSource().equals("mondome") || news.getSource().equals("mondors") || news.getSource().equals("sport1"))
            {
                originalArticleCard.setVisibility(View.GONE);
            }
            else
            {
                originalArticleCard.setVisibility(View.VISIBLE);
            }

            // Each body pass adds a new inline banner to the container and reloads the bottom
            // banner with the requests built in onCreate, so both requests must exist whenever ads
            // are on.
            if (getPepApp().shouldLoadAds())
            {
                AdView adViewNormal = new AdView(this);
                adViews.add(adViewNormal);
                adViewContainer.addView(adViewNormal);
                adViewNormal.setAdUnitId(getString(R.string.ad_unit_article));
                adViewNormal.setAdSize(getAdSize());
                adViewNormal.loadAd(inlineAdRequest);
                bottomAdView.loadAd(bottomAdRequest);
                bottomAdPlaceholder.setVisibility(View.VISIBLE);
            }
            else
            {
                bottomAdPlaceholder.setVisibility(View.GONE);
            }
            // Visibility of the two bonus sections follows the flags applyData set, so an empty or
            // self-only list hides its section.
            relatedNewsBonus.setVisibility(hasRelatedBonus ? View.VISIBLE : View.GONE);
            latestNewsBonus.setVisibility(hasLatestBonus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Swaps Instagram post links for their media links. Each match starts a thread that downloads
     * the JSON, pulls every display_url or video_url with a non-greedy regex and turns the JSON
     * escape for an ampersand back into a plain ampersand.
     */
    public final void resolveInstagramMedia()
    {
        if (news.isGallery())
        {
            // Iterating a copy keeps this loop apart from the main-thread edits queued below,
            // which change the live list.
            for (String image : new ArrayList<>(news.getImages()))
            {
                if (image.contains("instagram.com/p/"))
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final String json = DataService.getJson(image);
                            if (!Utils.isEmpty(json))
                            {
                                Pattern pattern = Pattern.compile("\"display_url\":\"(.*?)\"");
                                Matcher matcher = pattern.matcher(json);
                                while (matcher.find())
                                {
                                    String link = matcher.group(1).replace("\\u0026", "&");
                                    if (!Utils.isEmpty(link))
                                    {
                                        // The list is changed on the main thread, where it is read.
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                news.getImages().remove(image);
                                                if (!news.getImages().contains(link))
                                                {
                                                    news.getImages().add(link);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        }

        // Videos are checked by count first, so articles without videos start no threads.
        if (news.getVideosCount() > 0)
        {
            for (String video : new ArrayList<>(news.getVideos()))
            {
                if (video.contains("instagram.com/p/"))
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Same resolution as for images, but it reads video_url and changes
                            // the videos list.
                            final String json = DataService.getJson(video);
                            if (!Utils.isEmpty(json))
                            {
                                Pattern pattern = Pattern.compile("\"video_url\":\"(.*?)\"");
                                Matcher matcher = pattern.matcher(json);
                                while (matcher.find())
                                {
                                    String link = matcher.group(1).replace("\\u0026", "&");
                                    if (!Utils.isEmpty(link))
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                news.getVideos().remove(video);
                                                if (!news.getVideos().contains(link))
                                                {
                                                    news.getVideos().add(link);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Wraps one medium-rectangle banner, centred, in a full-width layout with the same 30-pixel
     * bottom margin as a paragraph; an even adCounter picks the first ad unit and an odd one the
     * second.
     */
    public final RelativeLayout createInArticleAd(int adCounter)
    {
        RelativeLayout relativeLayout = new RelativeLayout(ArticleActivity.this);
        AdView adViewMedium = new AdView(ArticleActivity.this);
        // Added to adViews before loading so onDestroy releases it even if the article is left
        // mid-load.
        adViews.add(adViewMedium);
        adViewMedium.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adViewMedium.setAdUnitId(getString(adCounter % 2 == 0 ? R.string.ad_unit_article_in_article : R.string.ad_unit_article_in_article_2));
        relativeLayout.addView(adViewMedium);
        RelativeLayout.LayoutParams adViewMediumParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewMediumParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adViewMedium.setLayoutParams(adViewMediumParams);
        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(0, 0, 0, 30);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        adViewMedium.loadAd(Utils.getAdRequest(news.getCategory(), User.getCurrentUser(ArticleActivity.this).getLocation()));
        return relativeLayout;
    }

    /**
     * Reads the app-bar views, shows or hides the backdrop by the image setting and Wi-Fi, links
     * the backdrop to the gallery for outside images, and swaps the toolbar title as the bar
     * collapses.
     */
    public final void setupAppBar()
    {
        backdropImage = (ImageView)findViewById(R.id.backdrop);
        appBar = (AppBarLayout)findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);

        // The title is kept as a single space while the bar is open, and the offset listener puts
        // the real title in only when it is fully collapsed.
        collapsingToolbar.setTitle(" ");
        collapsingToolbar.setCollapsedTitleTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        // When images are off and there is no Wi-Fi, the backdrop is hidden and the bar starts
        // collapsed, leaving more room for the text.
        if (SettingsManager.getInstance(this).shouldLoadImages() || DeviceInfo.isWifiAvailable(this))
        {
            loadBackdropImage();
            appBar.setExpanded(true);
        }
        else
        {
            backdropImage.setVisibility(View.GONE);
            appBar.setExpanded(false);
        }

        //Open Gallery
        if (! (news.getImage(News.DEFAULT_IMAGE).contains("http://publisher.example") || news.getImage(News.DEFAULT_IMAGE).contains("https://newsportal.example")))//Skip for own images
        {

            backdropImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(ArticleActivity.this, GalleryActivity.class).putExtra("gallery_news", news));
                }
            });
        }

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            // Cached on the first callback and reused; for a range of 300 an offset of -300 sums
            // to 0 and shows the collapsed title, an offset of -100 blanks it, and 0 changes
            // nothing.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                if (scrollRange == -1)
                {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0)
                {
                    // Shows the readable source and the raw category, without the Cyrillic
                    // conversion used in the header.
                    collapsingToolbar.setTitle(String.format("%s / %s", news.getReadableSource(), news.getCategory()));
                    collapsedTitle = true;
                }
                else if (verticalOffset < 0)
                {
                    collapsingToolbar.setTitle(" ");
                    collapsedTitle = false;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.article_menu, menu);
        updateSaveState(false);
        updateFollowState(false);
        // The admin item is visible only to development users, and the see-all title names the
        // article's source.
        this.menu.findItem(R.id.action_admin).setVisible(User.getCurrentUser(this).isDevelopment());
        this.menu.findItem(R.id.action_see_all).setTitle(String.format(getString(R.string.menu_see_all_from),news.getReadableSource()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            case R.id.action_admin:
            {
                return showAdminOptions(news);
            }
            case R.id.action_browser:
            {
                openInBrowser(news);
                return true;
            }
            case R.id.action_follow:
            {
                updateFollowState(true);
                return true;
            }
            // This case breaks instead of returning, so the result comes from the superclass after
            // the web view opens.
            case R.id.action_original:
            {
                startActivity(new Intent(this, WebViewActivity.class).putExtra("web_view_news", news));
                break;
            }
            case R.id.action_related:
            {
                // The related list and see-all screens replace this one: finish removes the
                // article from the back stack.
                startActivity(new Intent(this, MainActivity3.class).putExtra("extra_type", "related").putExtra("extra_param", String.valueOf(news.getId())));
                finish();
                return true;
            }
            case R.id.action_report_issue:
            {
                ReportErrorFragment.newInstance(news, null).show(getSupportFragmentManager(), ReportErrorFragment.TAG);
                return true;
            }
            case R.id.action_save:
            {
                updateSaveState(true);
                return true;
            }
            case R.id.action_see_all:
            {
                startActivity(new Intent(this, MainActivity3.class).putExtra("extra_type", "default").putExtra("extra_param", news.getSource()));
                finish();
                return true;
            }
            case R.id.action_share:
            {
                share(news);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the follow item and the small follow icon for the current state; with doAction it
     * first toggles the source in my sources, saves the set and calls itself with false once to
     * redraw the new state before the toast.
     */
    public final void updateFollowState(boolean doAction)
    {
        try
        {
            // A missing menu or view throws inside the try and is only recorded, so a failure here
            // leaves the previous icons in place.
            Set<String> mySources = SettingsManager.getInstance(this).getMySources();
            if (mySources.contains(news.getSource()))//If it is already in, and now button is clicked remove it
            {
                menu.findItem(R.id.action_follow).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_follow_checked_padding));//Switch icon
                menu.findItem(R.id.action_follow).setTitle(String.format(getString(R.string.menu_unfollow),news.getReadableSource()));//Switch to Remove
                followIcon.setVisibility(View.VISIBLE);
                if (doAction)
                {
                    mySources.remove(news.getSource());
                    SettingsManager.getInstance(this).updateMySources(mySources);
                    updateFollowState(false);//Now it is removed
                    Toast.makeText(this, String.format(getString(R.string.message_source_removed), news.getReadableSource()), Toast.LENGTH_SHORT).show();//Show toast
                }
            }
            else
            {
                menu.findItem(R.id.action_follow).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_follow_check_padding));//Switch icon
                menu.findItem(R.id.action_follow).setTitle(String.format(getString(R.string.menu_follow),news.getReadableSource()));//Switch to Add
                followIcon.setVisibility(View.GONE);
                if (doAction)
                {
                    mySources.add(news.getSource());
                    SettingsManager.getInstance(this).updateMySources(mySources);
                    updateFollowState(false);//Now it is added
                    Toast.makeText(this, String.format(getString(R.string.message_source_added), news.getReadableSource()), Toast.LENGTH_SHORT).show();//Show toast
                }
            }
            // Changing menu items may reset the toolbar title, so it is blanked again unless the
            // bar is collapsed and showing the source title.
            if (!collapsedTitle)
                collapsingToolbar.setTitle(" ");
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as updateFollowState for the saved articles list, matched on the id as a
     * string; only saving shows a toast, removing is silent.
     */
    public final void updateSaveState(boolean doAction)
    {
        try
        {
            if (SettingsManager.getInstance(this).getMyArticles().contains(String.valueOf(news.getId())))//If it is already in, and now button is clicked remove it
            {
                menu.findItem(R.id.action_save).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_saved_web_padding));//Switch icon
                menu.findItem(R.id.action_save).setTitle(R.string.menu_remove);//Switch to Remove
                if (doAction)
                {
                    SettingsManager.getInstance(this).removeArticle(news.getId());
                    updateSaveState(false);//Now it is removed
                }
            }
            else
            {
                menu.findItem(R.id.action_save).setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_save_web_padding));//Switch icon
                menu.findItem(R.id.action_save).setTitle(R.string.menu_save);//Switch to Add
                if (doAction)
                {
                    SettingsManager.getInstance(this).saveArticle(news.getId());
                    updateSaveState(false);//Now it is added
                    Toast.makeText(this, R.string.message_article_saved, Toast.LENGTH_SHORT).show();//Show toast
                }
            }
            if (!collapsedTitle)
                collapsingToolbar.setTitle(" ");
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Callback from EmbedHandler; each embed lands after anything already in the body, so embeds
     * come after all paragraphs and ads.
     */
    @Override
    public void load(String link, String prefix)
    {
        newsArticleLayout.addView(createEmbedView(link, prefix));
    }

    @SuppressWarnings("deprecation")
    public final View createEmbedView(final String link, String prefix)
    {
        final View v = getLayoutInflater().inflate(R.layout.embed_webview_layout, newsArticleLayout, false);
        WebView webView = (WebView) v.findViewById(R.id.web_view);
        FrameLayout facade = v.findViewById(R.id.facade);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Navigation inside an embed stays in the same small WebView; the request-based overload
        // on newer systems passes its URL to the string version.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true; // The link is loaded above, so the WebView does not load it again
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            }
        });
        // Clearing the cache together with LOAD_NO_CACHE below makes every embed load fresh from
        // the network.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setEnableSmoothTransition(true);
        webView.loadUrl(link);

        facade.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(ArticleActivity.this, EmbedActivity.class).putExtra("embedded_link", link).putExtra("source", news.getReadableSource());
                startActivity(i);
            }
        });

        // The facade is shown so taps reach its listener and open EmbedActivity.
        facade.setVisibility(View.VISIBLE);

        return v;
    }

    /**
     * Inflates a card against the matching section for its layout parameters but without attaching
     * it; applyData adds the returned view itself.
     */
    public final View createBonusItem(final News bonusNews, final int bonusNumber)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.news_item_1, bonusNumber == BONUS_LATEST ? latestNewsLayout : relatedNewsLayout, false);
        CardView cardView = (CardView)v.findViewById(R.id.card_view);
        View newsCategorySidebar = v.findViewById(R.id.news_category_sidebar);
        RelativeLayout newsImageLayout = (RelativeLayout)v.findViewById(R.id.news_image_layout);
        ImageView newsImage = (ImageView)v.findViewById(R.id.news_image);
        ImageView newsSourceIcon = (ImageView)v.findViewById(R.id.news_source_icon);
        TextView newsVideoText = (TextView)v.findViewById(R.id.news_video_text);
        TextView newsPhotoText = (TextView)v.findViewById(R.id.news_photo_text);
        TextView newsSourceText = (TextView)v.findViewById(R.id.news_source_text);
        TextView newsSourceDivider = (TextView)v.findViewById(R.id.info_divider);
        TextView newsTime = (TextView)v.findViewById(R.id.news_time);
        TextView newsTitle = (TextView)v.findViewById(R.id.news_title);
        TextView newsShares = (TextView)v.findViewById(R.id.news_shares);
        LinearLayout sharesLayout = (LinearLayout)v.findViewById(R.id.news_shares_layout);

        String source = bonusNews.getReadableSource();
        String title = bonusNews.getTitle();
        String time = Utils.formatTime(ArticleActivity.this, bonusNews.getDate());
        if (SettingsManager.getInstance(this).isCyrillicEnabled())
        {
            source = CyrillicLatinConverter.latinToCyrillic(source);
            title = CyrillicLatinConverter.latinToCyrillic(title);
            time = CyrillicLatinConverter.latinToCyrillic(time);
        }

        if (SettingsManager.getInstance(this).shouldLoadImages() || DeviceInfo.isWifiAvailable(this))
        {
            // Related items never show an image. Latest items show the small image, but only when
            // images are allowed or Wi-Fi is available.
            if (bonusNumber == BONUS_RELATED)
            {
                newsImageLayout.setVisibility(View.GONE);
            }
            else//If bonus list 1
            {
                Utils.loadImageUrl(bonusNews.getImage(News.SMALL_IMAGE), newsImage, false, null);
            }
        }
        else
        {
            newsImageLayout.setVisibility(View.GONE);
        }

        // Latest cards hide the source name and its divider, leaving only the favicon.
        if (bonusNumber == BONUS_LATEST)
        {
            newsSourceText.setVisibility(View.GONE);
            newsSourceDivider.setVisibility(View.GONE);
        }

        Utils.loadImageResource(Utils.getSourceFavicon(bonusNews.getSource()), newsSourceIcon);
        newsSourceText.setText(source);
        newsTitle.setText(title);
        if (bonusNumber == BONUS_RELATED)
        {
            newsCategorySidebar.setVisibility(View.GONE);
        }
        else//If bonus list 1
        {
            newsCategorySidebar.setBackgroundColor(Utils.getCategoryColor(this, bonusNews.getCategory()));
        }
        newsTime.setText(time);
        newsShares.setText(String.valueOf(bonusNews.getShares()));
        newsSourceText.setTypeface(Utils.getTypeface(ArticleActivity.this, "typeface_roboto_condensed_regular"));
        newsTime.setTypeface(Utils.getTypeface(ArticleActivity.this, "typeface_roboto_condensed_regular"));
        newsTitle.setTypeface(Utils.getTypeface(ArticleActivity.this, "typeface_roboto_condensed_regular"));
        newsShares.setTypeface(Utils.getTypeface(ArticleActivity.this, "typeface_roboto_condensed_regular"));
        // The share count is set but the whole shares row is hidden, so it never appears.
        sharesLayout.setVisibility(View.GONE);

        // On displays narrower than the normal width the source text and divider are hidden for
        // both kinds of card.
        if (DeviceInfo.getDisplayWidth(ArticleActivity.this) < Constants.NORMAL_SCREEN_WIDTH) //Adjust for small devices
        {
            newsSourceText.setVisibility(View.GONE);
            newsSourceDivider.setVisibility(View.GONE);
        }
        if (bonusNews.getVideosCount() > 0 && DeviceInfo.isModernVersion())
        {
            newsVideoText.setTypeface(Utils.getTypeface(ArticleActivity.this, "typeface_roboto_condensed_bold"));
            newsVideoText.setVisibility(View.VISIBLE);
        }
        if (bonusNews.isGallery())
        {
            newsPhotoText.setTypeface(Utils.getTypeface(ArticleActivity.this, "typeface_roboto_condensed_bold"));
            newsPhotoText.setVisibility(View.VISIBLE);
        }

        cardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the rate prompt is allowed, a tap whose clock time in milliseconds ends in
                // 0, about one in ten, shows the rate dialog instead of opening the article.
                if (getPepApp().shouldShowRateApp() && System.currentTimeMillis() % 10 == 0)
                {
                    rateAppDialog();
                }
                else
                {
                    logFirebaseEvent("article_from_article");
                    startActivity(new Intent(ArticleActivity.this, ArticleActivity.class).putExtra(ArticleActivity.NEWS, bonusNews));
                }
            }
        });
        cardView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Development users get admin options on long press, others share the article; a
                // failed share is recorded and returns false, so the press is not consumed.
                if (User.getCurrentUser(ArticleActivity.this).isDevelopment())
                {
                    return showAdminOptions(bonusNews);
                }
                else
                {
                    try
                    {
                        share(bonusNews);
                        return true;
                    }
                    catch (Exception e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Requests a video interstitial for this category and location; closing the ad calls
     * onBackPressed again, which now finds interstitialShown true and leaves the screen.
     */
    public final void loadInterstitial()
    {
        interstitialAd = new InterstitialAd(ArticleActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_video_interstitial));
        interstitialAd.loadAd(Utils.getAdRequest(news.getCategory(), User.getCurrentUser(ArticleActivity.this).getLocation()));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                onBackPressed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                getPepApp().shouldLoadInterstitial(false);
            }

            @Override
            public void onAdLoaded()
            {
                // Only a loaded ad arms onBackPressed to show it.
                interstitialShown = false;
            }
        });
    }

    public final void loadBackdropImage()
    {
        // The backdrop uses the large image, while bonus thumbnails use the small one. imageLoaded
        // records whether the backdrop is already showing, for retries.
        Utils.loadImageUrl(news.getImage(News.LARGE_IMAGE), backdropImage, true, new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                imageLoaded = true;
            }

            @Override
            public void onError(Exception e)
            {
                imageLoaded = false;
            }
        });
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Both buttons consume the long press; it shows the button's label as a toast, except that
        // development users get the issue report for the error button.
        switch (v.getId())
        {
            case R.id.article_browser:
            {
                Toast.makeText(ArticleActivity.this, R.string.menu_browser, Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.article_error:
            {
                if (User.getCurrentUser(this).isDevelopment())
                {
                    reportIssue(news);
                }
                else
                {
                    Toast.makeText(ArticleActivity.this, R.string.menu_report_issue, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.article_browser:
            {
                openInBrowser(news);
                break;
            }
            case R.id.article_error:
            {
                ReportErrorFragment.newInstance(news, null).show(getSupportFragmentManager(), ReportErrorFragment.TAG);
                break;
            }
            case R.id.article_photo:
            {
                startActivity(new Intent(ArticleActivity.this, GalleryActivity.class).putExtra("gallery_news", news));
                break;
            }
            case R.id.card_view_original_article:
            {
                startActivity(new Intent(ArticleActivity.this, WebViewActivity.class).putExtra("web_view_news", news));
                break;
            }
            // A retry shows the loader again, retries the backdrop if it failed, and repeats the
            // fetch; its outcome returns through applyData.
            case R.id.card_view_reload:
            {
                loader.setVisibility(View.VISIBLE);
                reloadCard.setVisibility(View.GONE);
                if (!imageLoaded && (SettingsManager.getInstance(ArticleActivity.this).shouldLoadImages() || DeviceInfo.isWifiAvailable(this)))
                {
                    loadBackdropImage();
                }
                fetchNewsData();
                break;
            }
            case R.id.card_view_watch_gallery:
            {
                startActivity(new Intent(ArticleActivity.this, GalleryActivity.class).putExtra("gallery_news", news));
                break;
            }
            // Opening a video with ads on marks the interstitial as shown and calls
            // shouldLoadInterstitial(false), so coming back from the video does not show the ad.
            case R.id.card_view_watch_video:
            {
                if (getPepApp().shouldLoadAds())
                {
                    interstitialShown = true;
                    getPepApp().shouldLoadInterstitial(false);
                }
                startActivity(new Intent(ArticleActivity.this, VideoActivity.class).putExtra("video_news", news));
                break;
            }
            case R.id.news_source:
            {
                startActivity(new Intent(this, MainActivity3.class).putExtra("extra_type", "default").putExtra("extra_param", news.getSource()));
                finish();
                break;
            }
            case R.id.more_latest_news:
            {
                startActivity(new Intent(this, MainActivity3.class).putExtra("extra_type", "default").putExtra("extra_param", news.getSource()));
                finish();
                break;
            }
            case R.id.more_related_news:
            {
                startActivity(new Intent(this, MainActivity3.class).putExtra("extra_type", "related").putExtra("extra_param", String.valueOf(news.getId())));
                finish();
                break;
            }
            // The Facebook button also runs the app's own share on the news, after logging the
            // event.
            case R.id.fb_share_button:
            {
                logFirebaseEvent("share_facebook");
                news.share(this);
                break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if (spotlightActive)
        {
            spotlight.closeCurrentTarget();
        }
        else if (getPepApp().shouldShowRateApp() && System.currentTimeMillis() % 10 == 0)
        {
            rateAppDialog();
        }
        else if (!interstitialShown && interstitialAd.isLoaded())
        {
            interstitialShown = true;
            interstitialAd.show();
        }
        else if (isTaskRoot())
        {
            Intent intent = new Intent(this, MainActivity3.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // The reverse slide animation is applied after the default back action.
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    @Override
    public void onDestroy()
    {
        if (bottomAdView != null)
        {
            // Releases the bottom banner.
            bottomAdView.destroy();
        }
        // and the inline and in-article ads
        for (AdView adView : adViews)
        {
            adView.destroy();
        }
        super.onDestroy();
    }
}
