/*
 * Exercises the article screen and the screens it opens (gallery, video, original page, embed and
 * the main feed) against the server's test data. Most tests store a returning user, launch into
 * the main feed, scroll the recycler until a title appears and click its card. Others deliver a
 * push message to the messaging service and start the notification's saved intent. Items are also
 * fetched straight from the server to compare with the screen, and the server's records endpoint
 * shows which shares and reports arrived. Animations and delayed posts run by advancing the main
 * looper's clock.
 */
package com.calrodex.pepnews.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.fragments.VideoFragment2;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.services.FBMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import app.spotlight.SpotlightView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class ArticleActivityTest {

    /**
     * Title of the feed item with id 3, which several tests open by this text.
     */
    private static final String MERLIN = "Dino Merlin najavio novi album i turneju";

    @Test
    public void articleFromTheFeedShowsTheFullItemAndRecordsTheVisit() throws Exception {
        ArticleActivity article = openFromFeed(feed("ba", "klix"), MERLIN);
        // The same item fetched from the server, to compare its date and hash with what the screen
        // shows.
        JsonObject item = serverItem(3);

        // The first seven texts under the scroll layout, in layout order: source display name,
        // date formatted from the server's millisecond timestamp, category, title, then the body
        // paragraphs.
        assertEquals(Arrays.asList("DEPO.ba", Utils.formatTime(article, new Date(item.get("date").getAsLong())), "SHOWBIZ",
                MERLIN, "Prvi koncert turneje bit će održan na Koševu.",
                "Dino Merlin je najavio novi studijski album.", "Turneja počinje ljetos u Sarajevu."),
                shownTexts(article.findViewById(R.id.nested_scroll_layout)).subList(0, 7));
        // The embed's web view is added after setup, so the test waits until it is in the layout.
        AppHost.waitFor("the embed", () -> article.newsArticleLayout.findViewById(R.id.web_view) != null);
        WebView embed = article.newsArticleLayout.findViewById(R.id.web_view);
        // The embed URL is built from the item's hash as the server holds it.
        assertEquals("http://publisher.example/snippets?hash=" + item.get("hash").getAsString(), shadowOf(embed).getLastLoadedUrl());
        // a link followed in the embed is loaded there by the app, and not again by the web view
        assertTrue(shadowOf(embed).getWebViewClient().shouldOverrideUrlLoading(embed, "http://publisher.example/objava/3"));
        assertEquals("http://publisher.example/objava/3", shadowOf(embed).getLastLoadedUrl());
        // The latest-news list shows other items but never the open article. The related list has
        // exactly one title.
        assertTrue(titles(article.latestNewsLayout).contains("Vijeće ministara usvojilo prijedlog budžeta za narednu godinu"));
        assertFalse(titles(article.latestNewsLayout).contains(MERLIN));
        assertEquals(Arrays.asList("Poznata pjevačica otkrila detalje vjenčanja"), titles(article.relatedNewsLayout));
        // The backdrop image loads asynchronously, so its flag is polled.
        AppHost.waitFor("the backdrop", () -> article.imageLoaded);

        SettingsManager settings = SettingsManager.getInstance(article);
        // Opening the article records its id, as a string, among the read articles and in the
        // archive.
        assertTrue(settings.getReadArticles().contains("3"));
        assertTrue(settings.getArchive().contains("3"));
    }

    @Test
    public void reportSpotlightShowsOnceAndBackClosesItFirst() throws Exception {
        // The report spotlight is shown on the first article opened in a fresh process.
        ArticleActivity first = openFromFeed(feed("ba", "klix"), MERLIN);
        assertTrue(spotlightShown(first));

        // One second of looper time lets the spotlight's show animation finish before back is
        // pressed, and the hide animation finish after.
        animate();
        // The first back press only closes the spotlight; the article stays open.
        first.onBackPressed();
        animate();
        assertFalse(spotlightShown(first));
        assertFalse(first.isFinishing());

        // The same intent is started again, and the spotlight, already shown once, does not appear
        // a second time.
        ArticleActivity second = (ArticleActivity) AppHost.start(new Intent(first.getIntent())).get();
        assertFalse(spotlightShown(second));
    }

    @Test
    public void articleFromANotificationCancelsItAndBackOpensTheFeed() throws Exception {
        // With the rs region and Cyrillic turned on, the title is expected in Cyrillic script.
        AppHost.returningUser("rs", "b92", "novosti");
        SettingsManager.getInstance(AppHost.app()).setCyrillicEnabled(true);
        // The notification id is the item id, so this opens item 13.
        ArticleActivity article = openFromNotification(13);
        // Opening the article cancels the notification that led to it.
        assertNull(notifications().getNotification(13));
        assertEquals("Влада Србије усвојила сет мера за помоћ пољопривредницима", article.newsTitle.getText().toString());
        assertEquals(2, article.newsArticleLayout.getChildCount());

        // the user has rated the app, so back never stops to ask (else one time in ten)
        article.getPepApp().setShowRateApp(false);
        animate();
        // The first back press starts no activity.
        article.onBackPressed();
        animate();
        assertNull(shadowOf(article).getNextStartedActivity());
        article.onBackPressed();
        // The second back press starts the main screen, because this article was opened from a
        // notification rather than from the feed.
        assertEquals(MainActivity3.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerPageWithoutARegexYetIsShownInTheWebView() throws Exception {
        // opened from a notification, the main screen has not fetched the remote config's regexes
        AppHost.returningUser("rs", "telegrafrs", "fun");
        // Item 17's video link is a player page, and no regex has been fetched for it yet.
        ArticleActivity article = openFromNotification(17);
        article.watchVideoCard.performClick();
        VideoActivity video = (VideoActivity) AppHost.follow(article).get();
        VideoFragment2 page = (VideoFragment2) video.getSupportFragmentManager().getFragments().get(0);
        // The player page is loaded into the web view as it is, and the native player stays
        // hidden.
        AppHost.waitFor("the player page", () -> shadowOf(page.webView).getLastLoadedUrl() != null);
        assertEquals("http://newsportal.example/player/17-1", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.GONE, page.playerView.getVisibility());
    }

    @Test
    public void menuTogglesFollowAndSave() throws Exception {
        ArticleActivity article = openFromFeed(feed("ba", "klix"), MERLIN);
        SettingsManager settings = SettingsManager.getInstance(article);

        shadowOf(article).clickMenuItem(R.id.action_follow);
        // Following adds the item's source key to the user's sources, and the menu title, icon and
        // follow badge switch to the followed state.
        assertTrue(settings.getMySources().contains("depo"));
        assertEquals("Ne prati DEPO.ba", article.menu.findItem(R.id.action_follow).getTitle().toString());
        assertEquals(R.drawable.ic_follow_checked_padding, shadowOf(article.menu.findItem(R.id.action_follow).getIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, article.followIcon.getVisibility());
        // A second click removes the source again and restores the unfollowed icon.
        shadowOf(article).clickMenuItem(R.id.action_follow);
        assertFalse(settings.getMySources().contains("depo"));
        assertEquals(View.GONE, article.followIcon.getVisibility());
        assertEquals(R.drawable.ic_follow_check_padding, shadowOf(article.menu.findItem(R.id.action_follow).getIcon()).getCreatedFromResId());

        shadowOf(article).clickMenuItem(R.id.action_save);
        // Saving stores the article id, as a string, and switches the menu to the
        // remove-from-saved state.
        assertTrue(settings.getMyArticles().contains("3"));
        assertEquals("Ukloni iz sačuvanih", article.menu.findItem(R.id.action_save).getTitle().toString());
        assertEquals(R.drawable.ic_saved_web_padding, shadowOf(article.menu.findItem(R.id.action_save).getIcon()).getCreatedFromResId());
        shadowOf(article).clickMenuItem(R.id.action_save);
        assertFalse(settings.getMyArticles().contains("3"));
        assertEquals(R.drawable.ic_save_web_padding, shadowOf(article.menu.findItem(R.id.action_save).getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareOpenInTheBrowserAndReportAnIssue() throws Exception {
        ArticleActivity article = openFromFeed(feed("ba", "klix"), MERLIN);

        shadowOf(article).clickMenuItem(R.id.action_share);
        // Share goes through a chooser that wraps the send intent, so the text is read from the
        // inner intent.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(article.news.getShareLink()));
        String user = SettingsManager.getInstance(article).getUserUniqueId();
        // The share is also posted to the server. The recorded JSON starts with newsId and the
        // user's unique id, in that order.
        AppHost.waitFor("the share", () -> records("shares").contains("{\"newsId\":3,\"userUniqueId\":\"" + user + "\""));

        article.browserButton.performClick();
        // The browser button opens the item's source URL.
        assertEquals("http://portal.example/izvor/depo/3", shadowOf(article).getNextStartedActivity().getDataString());

        article.errorButton.performClick();
        // The report fragment is added by a fragment transaction, so the looper is run before it
        // is looked up.
        AppHost.idle();
        ReportErrorFragment report = (ReportErrorFragment) article.getSupportFragmentManager().findFragmentByTag(ReportErrorFragment.TAG);
        // The nanoTime suffix makes the text unique, so a record left by an earlier run can't
        // satisfy the wait.
        String text = "Naslov ne odgovara tekstu " + System.nanoTime();
        report.reportText.setText(text);
        report.sendButton.performClick();
        AppHost.waitFor("the report", () -> records("reports").contains(text));
    }

    @Test
    public void sourceFeedAndRelatedNewsOpenTheMainScreen() throws Exception {
        ArticleActivity article = openFromFeed(feed("ba", "klix"), MERLIN);
        // See-all starts the main screen with the default type and the source key as its
        // parameter, and finishes the article.
        shadowOf(article).clickMenuItem(R.id.action_see_all);
        Intent source = shadowOf(article).getNextStartedActivity();
        assertEquals("default", source.getStringExtra("extra_type"));
        assertEquals("depo", source.getStringExtra("extra_param"));
        assertTrue(article.isFinishing());

        // More-related opens the main screen, whose first loaded item is the single related title.
        article.moreRelatedNews.performClick();
        final MainActivity3 related = (MainActivity3) AppHost.follow(article).get();
        AppHost.waitFor("the related news", () -> !related.newsData.getNewsList().isEmpty());
        assertEquals("Poznata pjevačica otkrila detalje vjenčanja", related.newsData.getNewsList().get(0).getTitle());
    }

    @Test
    public void galleryPagesGridCounterToolbarAndShare() throws Exception {
        // This item has three photos, as the "Foto [ 3 ]" label shows.
        ArticleActivity article = openFromFeed(feed("ba", "klix"), "Vijeće ministara usvojilo prijedlog budžeta za narednu godinu");
        assertEquals("Foto [ 3 ]", article.photoText.getText().toString());
        article.photoLayout.performClick();
        ActivityController<? extends Activity> screen = AppHost.follow(article);
        GalleryActivity gallery = (GalleryActivity) screen.get();
        assertEquals("1 / 3", gallery.pageCounter.getText().toString());
        // made again from its saved state, it counts the same image
        screen.recreate();
        AppHost.idle();
        gallery = (GalleryActivity) screen.get();
        assertEquals("1 / 3", gallery.pageCounter.getText().toString());

        // Changing the pager page updates the counter at once.
        gallery.viewPager.setCurrentItem(1);
        assertEquals("2 / 3", gallery.pageCounter.getText().toString());
        View image = gallery.viewPager.getChildAt(1).findViewById(R.id.gallery_image_view);
        // A tap on the image slides the app bar up by the toolbar's height, and a second tap
        // brings it back to 0.
        image.performClick();
        animate();
        assertEquals(-gallery.toolbar.getHeight(), gallery.appBar.getTranslationY(), 0f);
        image.performClick();
        animate();
        assertEquals(0f, gallery.appBar.getTranslationY(), 0f);

        // The grid holds all three images. Clicking position 2 hides the grid, shows the pager and
        // moves it to the third image.
        shadowOf(gallery).clickMenuItem(R.id.action_gallery);
        assertEquals(View.VISIBLE, gallery.gridView.getVisibility());
        assertEquals(3, gallery.gridView.getAdapter().getCount());
        gallery.gridView.performItemClick(gallery.gridView.getChildAt(2), 2, 2);
        assertEquals(View.VISIBLE, gallery.imageContainer.getVisibility());
        assertEquals("3 / 3", gallery.pageCounter.getText().toString());

        shadowOf(gallery).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text starts with the large-size URL of the current image, followed by a
        // newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://newsportal.example/img/lg/1-2.png\n"));

        // The first back press returns from the image to the grid, and the second finishes the
        // gallery.
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, gallery.gridView.getVisibility());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videoPagesPlayTheItemsFilesShareAndOpenRelatedNews() throws Exception {
        // This item carries two video files, one page and one dot per file.
        ArticleActivity article = openFromFeed(feed("rs", "kurirrs"), "Crvena zvezda savladala Partizan u večitom derbiju");
        article.watchVideoCard.performClick();
        VideoActivity video = (VideoActivity) AppHost.follow(article).get();

        assertEquals(2, video.dotsLayout.getChildCount());
        List<Fragment> pages = video.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        for (Fragment page : pages) {
            VideoFragment2 player = (VideoFragment2) page;
            // Each page waits until its curtain hides, which the test takes as the video's size
            // being known. Then the player height is width × 720 / 1280; a 1080-pixel-wide player
            // gets 607 (607.5 truncated).
            AppHost.waitFor("the video's size", () -> player.curtainLayout.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, player.playerView.getVisibility());
            // the served 1280x720 video is letterboxed in the portrait player
            assertEquals(player.playerView.getWidth() * 720 / 1280, player.playerView.getLayoutParams().height);
        }

        // On the second page, share uses that page's own video file.
        video.videoPager.setCurrentItem(1);
        shadowOf(video).clickMenuItem(R.id.action_share_video);
        Intent share = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://newsportal.example/video/15-2.m3u8\n"));

        // Related-news from the video opens the main screen listing related items.
        shadowOf(video).clickMenuItem(R.id.action_related_news);
        MainActivity3 related = (MainActivity3) AppHost.follow(video).get();
        AppHost.waitFor("the related news", () -> !related.newsData.getNewsList().isEmpty());
        assertEquals("Košarkaši Srbije pobedili na startu kvalifikacija", related.newsData.getNewsList().get(0).getTitle());

        // a link the server doesn't have ends in the error text and the report button
        video.news.videos.set(0, "http://newsportal.example/video/15-3.mp4");
        // The changed item goes in again as the NEWS extra, so the new activity plays the edited
        // list.
        VideoActivity broken = (VideoActivity) AppHost.start(new Intent(video.getIntent()).putExtra(VideoActivity.NEWS, video.news)).get();
        VideoFragment2 failed = (VideoFragment2) broken.getSupportFragmentManager().getFragments().get(0);
        // A failed load keeps the curtain up, shows the error text and reveals the report button.
        AppHost.waitFor("the error", () -> failed.reportErrorButton.getVisibility() == View.VISIBLE);
        assertEquals(broken.getString(R.string.message_video_error), failed.loaderText.getText().toString());
        assertEquals(View.VISIBLE, failed.curtainLayout.getVisibility());
        failed.reportErrorButton.performClick();
        AppHost.idle();
        assertNotNull(broken.getSupportFragmentManager().findFragmentByTag(ReportErrorFragment.TAG));

        // an https link that fails is tried once over http; after that error the player is left alone
        video.news.videos.set(0, "https://newsportal.example/video/15-3.mp4");
        // The https link fails and is retried once over http before the error shows.
        VideoFragment2 retried = (VideoFragment2) ((VideoActivity) AppHost.start(new Intent(video.getIntent())
                .putExtra(VideoActivity.NEWS, video.news)).get()).getSupportFragmentManager().getFragments().get(0);
        AppHost.waitFor("the error", () -> retried.reportErrorButton.getVisibility() == View.VISIBLE);
        // One listener on the player after both tries shows that the retry added no second
        // listener.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(retried.player, "listeners")).size());

        // a YouTube watch link keeps its video id: the quality joins its query
        video.news.videos.set(0, "https://www.youtube.com/watch?v=a1b2c3");
        VideoFragment2 watch = (VideoFragment2) ((VideoActivity) AppHost.start(new Intent(video.getIntent())
                .putExtra(VideoActivity.NEWS, video.news)).get()).getSupportFragmentManager().getFragments().get(0);
        // The link already has a query, so the quality parameter is joined with & and the video id
        // stays intact.
        assertEquals("https://www.youtube.com/watch?v=a1b2c3&vq=medium", shadowOf(watch.webView).getLastLoadedUrl());
    }

    @Test
    public void videoOnAPlayerPageIsFoundByTheRegexAndCanBeReported() throws Exception {
        MainActivity3 main = feed("rs", "telegrafrs");
        // The video-news tab loads the video feed, whose first item is id 17.
        main.findViewById(R.id.action_video_news).performClick();
        // The check waits for both the end of loading and the new first item, so the earlier
        // feed's items are not clicked.
        AppHost.waitFor("the video feed", () -> !main.loading && main.newsData.getNewsList().get(0).getId() == 17);
        clickItem(main, "Neobičan snimak sa beogradskih ulica obišao region");
        VideoActivity video = (VideoActivity) AppHost.follow(main).get();
        VideoFragment2 page = (VideoFragment2) video.getSupportFragmentManager().getFragments().get(0);
        // The regex found the file behind the player page, so the native player shows and the web
        // view is hidden.
        AppHost.waitFor("the file behind the player page", () -> page.playerView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.webView.getVisibility());

        // The report menu item adds the report fragment, and the looper is run before it is looked
        // up.
        shadowOf(video).clickMenuItem(R.id.action_report_issue);
        AppHost.idle();
        String text = "Video se ne pokrece " + System.nanoTime();
        ReportErrorFragment report = (ReportErrorFragment) video.getSupportFragmentManager().findFragmentByTag(ReportErrorFragment.TAG);
        report.reportText.setText(text);
        report.sendButton.performClick();
        AppHost.waitFor("the report", () -> records("reports").contains(text));

        // The home button finishes the video screen.
        shadowOf(video).clickMenuItem(android.R.id.home);
        assertTrue(video.isFinishing());
    }

    @Test
    public void webViewShowsTheOriginalPageWithFollowAndSave() throws Exception {
        // The user already follows this item's source, so follow starts in the followed state.
        ArticleActivity article = openFromFeed(feed("ba", "depo"), MERLIN);
        article.originalArticleCard.performClick();
        WebViewActivity web = (WebViewActivity) AppHost.follow(article).get();
        assertEquals("http://portal.example/izvor/depo/3", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("DEPO.ba", web.toolbarTitle.getText().toString());
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://portal.example/izvor/depo/4"));
        assertEquals("http://portal.example/izvor/depo/4", shadowOf(web.webView).getLastLoadedUrl());

        SettingsManager settings = SettingsManager.getInstance(web);
        // The first follow click removes the source, and the title becomes the follow prompt
        // again.
        shadowOf(web).clickMenuItem(R.id.action_follow);
        assertFalse(settings.getMySources().contains("depo"));
        assertEquals("Prati DEPO.ba", web.menu.findItem(R.id.action_follow).getTitle().toString());
        shadowOf(web).clickMenuItem(R.id.action_save);
        assertTrue(settings.getMyArticles().contains("3"));
        assertEquals(R.drawable.ic_saved_web_padding, shadowOf(web.menu.findItem(R.id.action_save).getIcon()).getCreatedFromResId());
        // Changes made here set RESULT_OK on the web screen.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // started from the article, it is not the root of its task
        shadowOf(web).setIsTaskRoot(false);
        // When the screen is not the task root, back only finishes it and starts no main screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void embedOpensItsLinkInAWebView() throws Exception {
        ArticleActivity article = openFromFeed(feed("ba", "depo"), MERLIN);
        // The embed's facade view appears only after loading, and clicking it opens the embed
        // screen.
        AppHost.waitFor("the embed", () -> article.newsArticleLayout.findViewById(R.id.facade) != null);
        article.newsArticleLayout.findViewById(R.id.facade).performClick();
        EmbedActivity embed = (EmbedActivity) AppHost.follow(article).get();
        assertEquals("DEPO.ba", embed.toolbarTitle.getText().toString());
        WebView page = embed.embedLayout.findViewById(R.id.web_view);
        // The embed screen loads the same hash-based URL as the article did.
        assertEquals("http://publisher.example/snippets?hash=" + serverItem(3).get("hash").getAsString(), shadowOf(page).getLastLoadedUrl());
        // As in the article, a followed link is loaded by the app into the same web view.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://publisher.example/objava/3"));
        assertEquals("http://publisher.example/objava/3", shadowOf(page).getLastLoadedUrl());

        shadowOf(embed).clickMenuItem(android.R.id.home);
        assertTrue(embed.isFinishing());
    }

    /** Delivers the item as a push message and taps the notification the app shows. */
    private static ArticleActivity openFromNotification(long id) throws Exception {
        Bundle message = new Bundle();
        // The item goes in as the message's JSON payload together with the automatic type.
        message.putString("newsJson", serverItem(id).toString());
        message.putString("type", FBMessagingService.TYPE_AUTOMATIC);
        // The service is created and given the message, and it posts a notification whose id is
        // the item id.
        Robolectric.setupService(FBMessagingService.class).onMessageReceived(new RemoteMessage(message));
        // The pending intent's saved intent is started directly, as a tap on the notification
        // would start it.
        Intent tap = shadowOf(notifications().getNotification((int) id).contentIntent).getSavedIntent();
        final ArticleActivity article = (ArticleActivity) AppHost.start(tap).get();
        // The article counts as loaded once its loader is gone.
        AppHost.waitFor("the article", () -> article.loader.getVisibility() == View.GONE);
        return article;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static MainActivity3 feed(String locale, String sources) throws Exception {
        AppHost.returningUser(locale, sources, "novosti");
        // The launcher activity forwards a returning user to the main screen, which follow starts.
        final MainActivity3 main = (MainActivity3) AppHost.follow(AppHost.launch().get()).get();
        AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty());
        return main;
    }

    private static ArticleActivity openFromFeed(MainActivity3 main, String title) throws Exception {
        clickItem(main, title);
        final ArticleActivity article = (ArticleActivity) AppHost.follow(main).get();
        AppHost.waitFor("the article", () -> article.loader.getVisibility() == View.GONE);
        return article;
    }

    private static void clickItem(MainActivity3 main, String title) {
        View view = null;
        // The recycler is scrolled one position at a time, with idling so that rows are bound,
        // until a text view shows the title.
        for (int i = 0; view == null && i < main.newsAdapter.getItemCount(); i++) {
            main.newsRecycler.scrollToPosition(i);
            AppHost.idle();
            view = AppHost.find(main.newsRecycler, title);
        }
        // The search climbs from the title view to its card, whose click opens the item.
        while (view.getId() != R.id.card_view) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Lets the screen's animations run to their end. */
    private static void animate() {
        // One second of looper time is long enough for the screen's show and hide animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean spotlightShown(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The spotlight is added as a direct child of the decor view, so only those children are
        // checked.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SpotlightView) {
                return true;
            }
        }
        return false;
    }

    /** The item as the server has it (t=distinct counts no visit). */
    private static JsonObject serverItem(long id) throws Exception {
        String data = get("http://api.example/via/api/v4/news?t=distinct&ids=" + id);
        // The answer's newsList holds the requested item first.
        return JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("newsList").get(0).getAsJsonObject();
    }

    private static String records(String kind) {
        // Any failure yields an empty string, so waitFor polls again instead of failing at once.
        try {
            return JsonParser.parseString(get("http://api.example/__records")).getAsJsonObject().get(kind).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the whole stream a single token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row in these lists has a news_title view.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    /** Texts of the shown text views, also those the user has to scroll to. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Unlike AppHost.visibleTexts, there is no on-screen check, so text scrolled out of view
        // is counted, in depth-first layout order.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
