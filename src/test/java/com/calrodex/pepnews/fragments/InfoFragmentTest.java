/*
 * Drives the info dialog and the settings entries for rating and recommending the app under
 * Robolectric, and checks what each button starts and what it stores. Each test sets up a
 * returning user through AppHost and opens either the settings screen or the main feed. It then
 * clicks views, runs the looper with AppHost.idle, and reads the dialog stored under
 * InfoFragment.TAG along with the intents Robolectric recorded. The helpers at the bottom share
 * that flow: shownDialog asserts the dialog is up, texts collects what it shows, and click presses
 * a button and then idles. Rated state lives in SettingsManager, so the tests read it back from
 * there after each click.
 */
package com.calrodex.pepnews.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepApp;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.MainActivity3;
import com.calrodex.pepnews.activities.SettingsActivity;
import com.calrodex.pepnews.helpers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class InfoFragmentTest {

    /**
     * Data string that each store-opening assertion compares against; the refer test checks the
     * web form of the store link instead.
     */
    private static final String MARKET_PAGE = "market://details?id=com.calrodex.pepnews";

    @Test
    public void aboutUsRateButtonOpensTheMarketPage() throws Exception {
        SettingsActivity settings = openSettings();
        // The about entry shows the dialog through a fragment transaction, so idle must run before
        // the tag can be looked up.
        settings.findViewById(R.id.settings_about_app).performClick();
        AppHost.idle();
        DialogFragment dialog = shownDialog(settings);
        assertTrue(texts(dialog).contains(settings.getString(R.string.settings_about_us_title)));

        // In this dialog the button with id category_info_edit_btn acts as the rate action: it
        // must start the store page, mark the app as rated and dismiss the dialog, which leaves
        // nothing under the tag.
        click(dialog, R.id.category_info_edit_btn);
        assertEquals(MARKET_PAGE, shadowOf(settings).getNextStartedActivity().getDataString());
        assertTrue(SettingsManager.getInstance(settings).getUserRatedApp());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(InfoFragment.TAG));
    }

    @Test
    public void checkForUpdateComparesTheInstalledVersionWithTheRemoteOne() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_app_info).performClick();
        AppHost.idle();
        // When the installed version equals the remote one, the app-info entry only toasts and
        // shows no dialog.
        assertEquals(settings.getString(R.string.message_latest_version_installed), ShadowToast.getTextOfLatestToast());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(InfoFragment.TAG));

        // the phone has an older build installed; remote config still says 1.11
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.10";
        // The same click now finds 1.10 below the remote 1.11 and shows the update dialog, whose
        // message is formatted with the installed version first and the remote one second.
        settings.findViewById(R.id.settings_app_info).performClick();
        AppHost.idle();
        DialogFragment dialog = shownDialog(settings);
        assertTrue(texts(dialog).contains(String.format(settings.getString(R.string.message_update_available), "1.10", "1.11")));
        // Confirming the update leads to the same store page as rating does.
        click(dialog, R.id.category_info_ok_btn);
        assertEquals(MARKET_PAGE, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void tooManySourcesWarningLeadsToTheSourcesAndBackToAReloadedFeed() throws Exception {
        // Five sources and four categories give a feed that loads quickly; the dialog is shown
        // directly below rather than waiting for the slow case.
        ActivityController<? extends Activity> feed = openFeed("klix,avaz,radiosarajevo,depo,nezavisne", "novosti,sport,biznis,showbiz");
        MainActivity3 main = (MainActivity3) feed.get();
        // shown as MainActivity3 shows it for a slow answer (over 1200 ms) with over 50 sources
        InfoFragment.newInstance("too_many_sources_warning").show(main.getSupportFragmentManager(), InfoFragment.TAG);
        AppHost.idle();
        DialogFragment dialog = shownDialog(main);
        assertTrue(texts(dialog).contains(main.getString(R.string.title_too_many_sources_warning)));

        // The edit button starts the sources screen for a result with request code 101, so the
        // feed hears when the user comes back.
        click(dialog, R.id.category_info_edit_btn);
        // Peeking leaves the started intent queued, so AppHost.follow can still build the sources
        // screen from it.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(101, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        SettingsActivity sources = (SettingsActivity) AppHost.follow(main).get();
        // Clicking the switch tagged avaz turns that source off; the back press then sets the
        // result that is read below.
        sources.findViewById(R.id.sources_fragment_ba_switch_layout).findViewWithTag("avaz").performClick();
        sources.onBackPressed();
        // Robolectric does not pass results between activities on its own, so the sources screen's
        // result code and intent are handed to the main screen by hand.
        shadowOf(main).receiveResult(asked, shadowOf(sources).getResultCode(), shadowOf(sources).getResultIntent());
        AppHost.idle();
        // After the result, the controller holds a different MainActivity3, so the feed was
        // recreated rather than refreshed in place.
        assertNotSame(main, feed.get());
        assertFalse(SettingsManager.getInstance(main).getMySources().contains("avaz"));
    }

    @Test
    public void rateDialogComesWithTheFourthPageAndLeadsToTheMarket() throws Exception {
        // Thirty-one sources and eight categories make the feed long enough to reach a fourth
        // page.
        ActivityController<? extends Activity> feed = openFeed(
                "klix,avaz,depo,nezavisne,radiosarajevo,oslobodjenje,ekskluziva,capitalba,"
                        + "b92,blicrs,kurirrs,novostirs,telegrafrs,mozzartsport,autoblogrs,danasrs,"
                        + "indexhr,jutarnjihr,vecernjihr,24satahr,nethr,bughr,autonethr,gloriahr,"
                        + "vijestime,cdmme,analitikame,antenam,cgfudbal,bankarme,aktuelnome",
                "novosti,sport,showbiz,biznis,sci-tech,auto,lifestyle,fun");
        MainActivity3 main = (MainActivity3) feed.get();
        // Selecting the all tab sets newsType to "default"; the wait also needs loading to be
        // false and a non-empty list, so page one is fully in before scrolling starts.
        main.bottomNav.setSelectedItemId(R.id.action_all);
        AppHost.waitFor("page 1", () -> "default".equals(main.newsType) && !main.loading && !main.newsData.getNewsList().isEmpty());
        // the dialog comes with the request for page 4, so only after three pages (30 items) are in
        for (int row = 0; rateDialog(main) == null; row++) {
            // The guard fails the test once every row has been visited without a dialog, instead
            // of looping forever.
            assertTrue("no rate dialog by the end of the feed", row < main.newsData.getNewsList().size());
            // Scrolling one row at a time lets the list ask for the next page near its end;
            // waiting for loading to clear lets each page arrive before the next step.
            main.newsRecycler.scrollToPosition(row);
            AppHost.waitFor("the server's answer", () -> !main.loading);
        }
        // More than 30 items confirms the dialog came with a later page, not with the first ones.
        assertTrue(main.newsData.getNewsList().size() > 30);
        AlertDialog rate = rateDialog(main);
        // shouldShowRateApp returns false once the prompt has been shown.
        assertFalse(((PepApp) main.getApplication()).shouldShowRateApp());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(MARKET_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(SettingsManager.getInstance(main).getUserRatedApp());
    }

    @Test
    public void settingsRateAndReferOpenTheStoreAndAShareChooser() throws Exception {
        SettingsActivity settings = openSettings();
        // on a phone without a store app the link can't open: that is told, and the app isn't marked as rated
        shadowOf((Application) AppHost.app()).checkActivities(true);
        settings.findViewById(R.id.settings_rate_app).performClick();
        // With checkActivities on, no activity resolves the market link, so the app toasts the
        // loading error and leaves the rated flag false.
        assertEquals(settings.getString(R.string.message_loading_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsManager.getInstance(settings).getUserRatedApp());
        // Turning the check off again lets the next startActivity be recorded without a matching
        // activity.
        shadowOf((Application) AppHost.app()).checkActivities(false);

        settings.findViewById(R.id.settings_rate_app).performClick();
        assertEquals(MARKET_PAGE, shadowOf(settings).getNextStartedActivity().getDataString());
        assertTrue(SettingsManager.getInstance(settings).getUserRatedApp());

        // Refer wraps an ACTION_SEND, which carries the web store link as text, in a chooser; the
        // inner intent is read from EXTRA_INTENT.
        settings.findViewById(R.id.settings_refer_app).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.calrodex.pepnews", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Returns the latest AlertDialog only while it is showing and its message is the rate text,
     * else null, so the scroll loop can poll it without mistaking another dialog for it.
     */
    private static AlertDialog rateDialog(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean rate = dialog != null && dialog.isShowing()
                && activity.getString(R.string.message_rate_app).equals(shadowOf(dialog).getMessage().toString());
        return rate ? dialog : null;
    }

    private static SettingsActivity openSettings() throws Exception {
        // A returning user with the "ba" locale, one source and one category is enough for the
        // settings screen.
        AppHost.returningUser("ba", "klix", "novosti");
        return (SettingsActivity) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)).get();
    }

    /**
     * Launches the entry activity and follows the one it starts, which must be MainActivity3 for
     * the cast to pass, then waits until the first news items are in.
     */
    private static ActivityController<? extends Activity> openFeed(String sources, String categories) throws Exception {
        AppHost.returningUser("ba", sources, categories);
        ActivityController<? extends Activity> feed = AppHost.follow(AppHost.launch().get());
        MainActivity3 main = (MainActivity3) feed.get();
        AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty());
        return feed;
    }

    private static DialogFragment shownDialog(FragmentActivity activity) {
        // With no fragment under the tag, the next line throws a NullPointerException rather than
        // failing an assertion.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(InfoFragment.TAG);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static List<String> texts(DialogFragment dialog) {
        // Reads every visible text in the dialog's window, not just its message.
        return AppHost.visibleTexts(dialog.getDialog().getWindow().getDecorView());
    }

    private static void click(DialogFragment dialog, int button) {
        View view = dialog.getDialog().findViewById(button);
        view.performClick();
        // Idling after the click lets dismissals, toasts and started activities settle before the
        // caller asserts on them.
        AppHost.idle();
    }
}
