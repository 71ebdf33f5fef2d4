/*
 * Robolectric tests of MagazineActivity, opened from the bottom bar, the drawer, a digest
 * notification or a bare intent. They check how the headline pager, its dots and the card list
 * fill, that headlines and cards open ArticleActivity, and how back depends on whether the
 * magazine is task root. Further tests cover a result from the category settings, which reloads
 * the magazine only when something changed, and paging as the list is scrolled. The helpers share
 * one rule: news cards start at adapter position 2, so card(magazine, 5) is the fourth card.
 * Because loaded waits until the recycler view is visible, every test calls it before reading
 * data.
 */
package com.calrodex.pepnews.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.services.FBMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class MagazineActivityTest {

    /**
     * All eight category keys, so every category is on for returning users and one can be switched
     * off in the settings test.
     */
    private static final String ALL_CATEGORIES = "novosti,sport,showbiz,biznis,sci-tech,auto,lifestyle,fun";

    @Test
    public void magazineFromTheBottomBarShowsHeadlinesCategoriesAndCardsThatOpenArticles() throws Exception {
        AppHost.returningUser("ba", "klix,avaz", ALL_CATEGORIES);
        MainActivity3 main = mainScreen();
        main.findViewById(R.id.action_magazine).performClick();
        MagazineActivity magazine = loaded(AppHost.follow(main).get());

        // headlines: the recommended Bosnian items, one pager page and one dot each; cards: the rest
        assertEquals(Arrays.asList(1L, 2L, 5L, 3L), ids(magazine.data.getHeadlines()));
        ViewPager pager = magazine.findViewById(R.id.magazine_view_pager);
        // One pager page and one dot per headline, so both counts equal the four headline ids
        // above.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) magazine.findViewById(R.id.magazine_dots_layout)).getChildCount());
        // a phone's clock runs on meanwhile: Picasso hands over its images (and the cards show) in 200 ms batches
        AppHost.waitFor("the first headline", () -> {
            // Each poll advances the main looper by 50 ms, so four polls cover one 200 ms image
            // batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return pager.getChildAt(0).getVisibility() == View.VISIBLE;
        });
        List<String> shown = AppHost.visibleTexts(magazine.recyclerView);
        assertTrue(shown.containsAll(Arrays.asList("Samo za vas", "Vijeće ministara usvojilo prijedlog budžeta za narednu godinu",
                "Klix.ba - " + Utils.formatTime(magazine, magazine.data.getHeadlines().get(0).getDate()),
                "Kategorije")));
        // Titles run from position 2 to the adapter's end, so these six cards are all the news
        // left after the headlines.
        assertEquals(Arrays.asList("Mačka iz Mostara postala zvijezda interneta", "Domaći startup razvio aplikaciju za praćenje autobusa",
                "Sarajevski kafići sve češće nude veganski meni", "Kolumna: Šta nam donosi nova godina",
                "Poznata pjevačica otkrila detalje vjenčanja", "Novi električni automobili stižu u salone u BiH"), cardTitles(magazine));

        // a headline and a card open their article
        page(pager, "Vijeće ministara usvojilo prijedlog budžeta za narednu godinu").performClick();
        // The headline's click starts ArticleActivity with the news in the "article_news" extra,
        // and articleOf checks both the target and that extra.
        assertEquals(1L, (long) articleOf(shadowOf(magazine).getNextStartedActivity()).getId());
        // Position 5 is the fourth card (positions start at 2), which matches the title checked
        // next.
        card(magazine, 5).performClick();
        ArticleActivity article = (ArticleActivity) AppHost.follow(magazine).get();
        assertEquals("Kolumna: Šta nam donosi nova godina", article.news.getTitle());

        // back from a magazine opened over the main screen just closes it
        shadowOf(magazine).setIsTaskRoot(false);
        // Not being task root, the magazine only finishes and starts nothing.
        magazine.onBackPressed();
        assertTrue(magazine.isFinishing());
        assertNull(shadowOf(magazine).getNextStartedActivity());

        // without a connection the loader goes and the failure is told
        AppHost.apiUnreachable();
        // This magazine is started from a bare intent after the API is made unreachable. The wait
        // ends when the loader is gone, and the server error toast follows.
        MagazineActivity offline = (MagazineActivity) AppHost.start(new Intent(AppHost.app(), MagazineActivity.class)).get();
        AppHost.waitFor("the failure", () -> offline.loader.getVisibility() == View.GONE);
        assertEquals(offline.getString(R.string.message_server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void digestNotificationAndDrawerOpenTheMagazineAndBackLeadsToTheMainScreen() throws Exception {
        AppHost.returningUser("ba", "klix,avaz", ALL_CATEGORIES);
        // The intent imitates a Firebase message whose "news" extra holds the digest's ids. The
        // service posts notification 0, whose saved content intent is then started like a tap.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("news", "13,23")
                .putExtra("titlesJson", "[\"Vlada Srbije usvojila set mera\", \"Sabor izglasao izmjene zakona\"]");
        Robolectric.buildService(FBMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();

        // the digest's items lead the magazine; alone in its task, back goes to the main screen
        MagazineActivity magazine = loaded(AppHost.start(tap).get());
        // The ids from the "news" extra lead the headlines in their given order.
        assertEquals(Arrays.asList(13L, 23L), ids(magazine.data.getHeadlines()));
        magazine.onBackPressed();
        assertTrue(magazine.isFinishing());
        // As task root, back finishes the magazine and starts MainActivity3 in its place.
        assertEquals(MainActivity3.class.getName(), shadowOf(magazine).getNextStartedActivity().getComponent().getClassName());

        MainActivity3 main = mainScreen();
        main.navView.getMenu().performIdentifierAction(R.id.action_my_magazine, 0);
        magazine = loaded(AppHost.follow(main).get());
        // Opened from the drawer, the magazine shows the same recommended headlines as from the
        // bottom bar.
        assertEquals(Arrays.asList(1L, 2L, 5L, 3L), ids(magazine.data.getHeadlines()));
    }

    @Test
    public void changedCategoriesReloadTheMagazineAndUnchangedOnesDoNot() throws Exception {
        AppHost.returningUser("ba", "klix,avaz", ALL_CATEGORIES);
        ActivityController<? extends Activity> screen = AppHost.start(new Intent(AppHost.app(), MagazineActivity.class));
        MagazineActivity magazine = loaded(screen.get());

        // With no switch touched, settings return RESULT_CANCELED and the controller keeps the
        // same magazine instance.
        assertEquals(RESULT_CANCELED, categorySettings(magazine, null));
        assertSame(magazine, screen.get());

        // Turning "novosti" off returns RESULT_OK, and the controller then holds a new instance,
        // so the test reloads before reading it.
        assertEquals(RESULT_OK, categorySettings(magazine, "novosti"));
        assertNotSame(magazine, screen.get());
        magazine = loaded(screen.get());
        // Headline 1 and the column card no longer appear after the reload.
        assertEquals(Arrays.asList(2L, 5L, 3L), ids(magazine.data.getHeadlines()));
        assertEquals(Arrays.asList("Mačka iz Mostara postala zvijezda interneta", "Domaći startup razvio aplikaciju za praćenje autobusa",
                "Sarajevski kafići sve češće nude veganski meni", "Poznata pjevačica otkrila detalje vjenčanja",
                "Novi električni automobili stižu u salone u BiH"), cardTitles(magazine));
    }

    @Test
    public void scrollingToTheTenthCardFromTheEndLoadsTheNextPageUntilOneComesBackEmpty() throws Exception {
        // all four countries' news (the default "yu" region): enough items for a second page
        AppHost.returningUser("yu", "klix,b92", ALL_CATEGORIES);
        MagazineActivity magazine = loaded(AppHost.start(new Intent(AppHost.app(), MagazineActivity.class)).get());
        // The first page brings 20 items.
        assertEquals(20, magazine.data.getNewsList().size());

        // past the card ten from the end and back before the next page has come: it is asked for once
        List<Runnable> answers = AppHost.holdAnswers();
        // Position 12 is visited first and last, so the scroll crosses the loading point and
        // returns to it while the answer is still held.
        for (int position : new int[]{12, 15, 18, 21, 12}) {
            card(magazine, position);
        }
        AppHost.waitFor("the second page", () -> !answers.isEmpty());
        // The held answers run only after the scrolling is done, so the second page arrives once
        // the scroll has finished.
        Thread.sleep(500);
        answers.forEach(Runnable::run);
        AppHost.mainThreadCallbacks();
        // 27 items means the second page added 7, and page reads 3 after two pages have been
        // loaded.
        assertEquals(27, magazine.data.getNewsList().size());
        assertEquals(3, magazine.page);
        // The last of 27 items sits at position 2 + 26 = 28.
        assertEquals("Srpski naučnici razvili novi senzor za kvalitet vazduha",
                ((TextView) card(magazine, 28).findViewById(R.id.news_title)).getText().toString());

        // Scrolling to the end again asks for the third page. It comes back empty, so
        // hasMoreToLoad turns false and the count stays 27.
        scrollThrough(magazine);
        AppHost.waitFor("the empty third page", () -> !magazine.hasMoreToLoad());
        assertEquals(27, magazine.data.getNewsList().size());
    }

    /** Scrolls card by card to the end, as a reader does. */
    private static void scrollThrough(MagazineActivity magazine) {
        for (int i = 2; i < magazine.adapter.getItemCount(); i++) {
            card(magazine, i);
        }
    }

    /** Taps the settings button, switches the category off (if any) in the settings opened, and goes back. */
    private static int categorySettings(MagazineActivity magazine, String category) throws Exception {
        magazine.findViewById(R.id.magazine_settings).performClick();
        // Settings are opened for a result with request code 101. The test starts SettingsActivity
        // from that intent and hands its result back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(magazine).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        SettingsActivity settings = (SettingsActivity) AppHost.start(request.intent).get();
        if (category != null) {
            // Category switches are found by their key as view tag.
            settings.getWindow().getDecorView().findViewWithTag(category).performClick();
        }
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        shadowOf(magazine).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Idling lets the magazine handle the result, including a reload, before the code is
        // returned.
        AppHost.idle();
        return shadowOf(settings).getResultCode();
    }

    private static MainActivity3 mainScreen() throws Exception {
        // With a returning user the launched intro forwards to the main screen, which counts as
        // ready once its news list is non-empty.
        final MainActivity3 main = (MainActivity3) AppHost.follow(AppHost.launch().get()).get();
        AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty());
        return main;
    }

    private static MagazineActivity loaded(Activity activity) {
        final MagazineActivity magazine = (MagazineActivity) activity;
        AppHost.waitFor("the magazine", () -> magazine.recyclerView.getVisibility() == View.VISIBLE);
        return magazine;
    }

    private static News articleOf(Intent intent) {
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("article_news");
    }

    private static View card(MagazineActivity magazine, int position) {
        // Scrolling and idling first makes the layout manager lay out the position, since
        // findViewByPosition gives null for views not laid out.
        magazine.recyclerView.scrollToPosition(position);
        AppHost.idle();
        return magazine.layoutManager.findViewByPosition(position).findViewById(R.id.card_view);
    }

    private static List<String> cardTitles(MagazineActivity magazine) {
        List<String> titles = new ArrayList<>();
        for (int i = 2; i < magazine.adapter.getItemCount(); i++) {
            titles.add(((TextView) card(magazine, i).findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    /** The pager's page (the headline fragment's view) that shows the given title. */
    private static View page(ViewPager pager, String title) {
        // Only pages currently attached to the pager are searched, and an AssertionError is raised
        // if none shows the title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView titleView = pager.getChildAt(i).findViewById(R.id.title_view);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no headline page " + title);
    }

    /**
     * Ids keep list order, so the assertions also check the headline order.
     */
    private static List<Long> ids(List<News> list) {
        List<Long> ids = new ArrayList<>();
        for (News news : list) {
            ids.add(news.getId());
        }
        return ids;
    }
}
