/*
 * Tests for SettingsActivity in each of its modes: the main list, and the source, category,
 * language and notification editors it opens, which are picked by the SettingsActivity.TYPE extra.
 * After each click the tests check what SettingsManager has stored, the result handed back to the
 * caller, and, for choices made from the feed, how a reloaded MainActivity3 looks. AppHost.start
 * opens a screen directly, while AppHost.follow is used to get the screen that the previous one
 * started.
 */
package com.calrodex.pepnews.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choicesMadeFromTheFeedAreStoredAndTheFeedReloadsWithThem() throws Exception {
        // The feed's controller is kept, because the result from settings recreates the activity
        // and controller.get() then returns the new instance.
        ActivityController<? extends Activity> feed = openFeed();
        MainActivity3 main = (MainActivity3) feed.get();
        // The default theme is light, so the dark state checked later can only come from the theme
        // box.
        assertTrue(isLight(main));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The intent is peeked, not popped, so that follow can still open it and receiveResult can
        // answer it later.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        SettingsActivity settings = (SettingsActivity) AppHost.follow(main).get();
        assertEquals("1.11", ((TextView) settings.findViewById(R.id.settings_app_info_subtitle)).getText().toString());
        // Each box is flipped from its default: the theme turns dark, Cyrillic and notification
        // sound turn on, and screen update and image loading turn off, as the checks at the end
        // confirm.
        for (int box : new int[]{R.id.settings_theme, R.id.settings_cyrillic, R.id.settings_screen_update,
                R.id.settings_load_images, R.id.settings_notifications_sound}) {
            settings.findViewById(box).performClick();
        }
        // on mobile data, so images follow the setting alone
        ((WifiManager) settings.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // Robolectric does not route the result by itself, so it is handed to the feed here.
        shadowOf(main).receiveResult(asked, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppHost.idle();

        MainActivity3 reloaded = (MainActivity3) feed.get();
        // Choices that change the theme or the script make the feed recreate itself, so the
        // controller now holds a new activity.
        assertNotSame(main, reloaded);
        AppHost.waitFor("the feed again", () -> !reloaded.newsData.getNewsList().isEmpty());
        assertFalse(isLight(reloaded));
        // At least three Cyrillic letters in a row among the visible texts show the feed now uses
        // Cyrillic.
        assertTrue(String.join(" ", AppHost.visibleTexts(reloaded.newsRecycler)).matches("(?s).*[А-Яа-я]{3}.*"));
        // With screen update off, the feed registers no update receiver.
        assertNull(reloaded.updateReceiver);
        reloaded.newsRecycler.scrollToPosition(1);
        AppHost.idle();
        MainActivity3.NewsItemViewHolder row = (MainActivity3.NewsItemViewHolder) reloaded.newsRecycler.findViewHolderForAdapterPosition(1);
        // Position 1 is the first news row, and with Wi-Fi off and images off it shows no image.
        assertEquals(View.GONE, row.imageLayout.getVisibility());
        assertTrue(SettingsManager.getInstance(reloaded).isNotificationsSoundEnabled());

        SettingsActivity again = (SettingsActivity) AppHost.start(new Intent(reloaded, SettingsActivity.class)).get();
        assertFalse(isLight(again));
        assertTrue(again.themeCheckBox.isChecked() && again.cyrillicCheckBox.isChecked() && again.notificationsSoundCheckBox.isChecked());
        assertFalse(again.loadImagesCheckBox.isChecked() || again.screenUpdateCheckBox.isChecked());
    }

    @Test
    public void deletesAskFirstAndOnlyYesDeletes() throws Exception {
        AppHost.returningUser("ba", "klix", "novosti");
        SettingsManager settingsManager = SettingsManager.getInstance(AppHost.app());
        settingsManager.addToArchive(7L);
        settingsManager.addSearchSuggestion("mostarski most");
        assertTrue(settingsManager.getSearchSuggestions().contains("mostarski most"));
        SettingsActivity settings = (SettingsActivity) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)).get();

        settings.findViewById(R.id.settings_archive_title).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // "No" leaves the archive untouched; its ids are stored as strings.
        assertEquals(new HashSet<>(Arrays.asList("7")), settingsManager.getArchive());
        settings.findViewById(R.id.settings_archive_title).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settingsManager.getArchive().isEmpty());
        assertEquals(settings.getString(R.string.message_no_archive), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.settings_search_suggestions_title).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(settingsManager.getSearchSuggestions().contains("mostarski most"));

        AlertDialog searchDialog = ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(R.id.settings_saved_delete).performClick();
        // With nothing saved, the delete opens no new dialog (the latest is still the search one)
        // and shows a toast instead.
        assertEquals(searchDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.message_no_saved_articles), ShadowToast.getTextOfLatestToast());
        settingsManager.saveArticle(9L);
        settings.findViewById(R.id.settings_saved_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settingsManager.getMyArticles().isEmpty());
    }

    @Test
    public void sourcesAndCategoriesEditorsStoreEachToggleAndRefuseToCloseEmpty() throws Exception {
        AppHost.returningUser("ba", "klix", "novosti");
        SettingsActivity list = (SettingsActivity) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)).get();

        list.findViewById(R.id.settings_my_sources).performClick();
        // The editor is started with its result already set to OK, so the caller reloads even if
        // the user changes nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        SettingsActivity sources = (SettingsActivity) AppHost.follow(list).get();
        TabLayout tabs = sources.findViewById(R.id.sources_tab_layout);
        // The source editor has four country tabs, and selecting tab 2 hides the Bosnian switches.
        assertEquals(4, tabs.getTabCount());
        assertTrue(sources.findViewById(R.id.sources_fragment_ba_switch_layout).isShown());
        tabs.getTabAt(2).select();
        AppHost.idle();
        assertFalse(sources.findViewById(R.id.sources_fragment_ba_switch_layout).isShown());
        ((CompoundButton) sources.findViewById(R.id.sources_fragment_hr_switch_layout).findViewWithTag("indexhr")).performClick();
        // Each toggle is stored at once, without waiting for the editor to close.
        assertEquals(set("klix", "indexhr"), SettingsManager.getInstance(sources).getMySources());
        ((CompoundButton) sources.findViewById(R.id.sources_fragment_hr_switch_layout).findViewWithTag("indexhr")).performClick();
        ((CompoundButton) sources.findViewById(R.id.sources_fragment_ba_switch_layout).findViewWithTag("klix")).performClick();
        assertTrue(SettingsManager.getInstance(sources).getMySources().isEmpty());
        sources.onBackPressed();
        // After the last source is turned off, back is refused with a toast and the screen stays
        // open.
        assertFalse(sources.isFinishing());
        assertEquals(sources.getString(R.string.message_choose_sources), ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.settings_my_categories).performClick();
        SettingsActivity categories = (SettingsActivity) AppHost.follow(list).get();
        ViewGroup switches = categories.findViewById(R.id.category_fragment_switch_layout);
        ((CompoundButton) switches.findViewWithTag("sport")).performClick();
        assertEquals(set("novosti", "sport"), SettingsManager.getInstance(categories).getMyCategories());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        ((CompoundButton) switches.findViewWithTag("sport")).performClick();
        ((CompoundButton) switches.findViewWithTag("novosti")).performClick();
        // The categories editor keeps the same rule: with none left, back only shows a toast.
        categories.onBackPressed();
        assertFalse(categories.isFinishing());
        assertEquals(categories.getString(R.string.message_choose_categories), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorKeepsOneFragmentAndTheStoredChoicesWhenTheScreenIsRecreated() throws Exception {
        AppHost.returningUser("ba", "klix", "novosti");
        ActivityController<? extends Activity> screen = AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)
                .putExtra(SettingsActivity.TYPE, SettingsActivity.EDIT_CATEGORIES));
        ViewGroup switches = screen.get().findViewById(R.id.category_fragment_switch_layout);
        ((CompoundButton) switches.findViewWithTag("sport")).performClick();

        // the screen is rotated
        screen.recreate();
        AppHost.idle();
        SettingsActivity categories = (SettingsActivity) screen.get();
        // After recreation there must be exactly one fragment; a second editor would have been
        // added on top of the restored one.
        assertEquals(1, categories.getSupportFragmentManager().getFragments().size());
        assertEquals(set("novosti", "sport"), SettingsManager.getInstance(categories).getMyCategories());
        switches = categories.findViewById(R.id.category_fragment_switch_layout);
        for (String category : categories.getResources().getStringArray(R.array.all_categories_array)) {
            // Each category's switch must match what is stored: checked only for novosti and
            // sport.
            assertEquals(category, category.equals("novosti") || category.equals("sport"),
                    ((CompoundButton) switches.findViewWithTag(category)).isChecked());
        }

        screen = AppHost.start(new Intent(AppHost.app(), SettingsActivity.class).putExtra(SettingsActivity.TYPE, SettingsActivity.EDIT_SOURCES));
        ((CompoundButton) screen.get().findViewById(R.id.sources_fragment_ba_switch_layout).findViewWithTag("avaz")).performClick();
        screen.recreate();
        AppHost.idle();
        // The source added before the rotation is still stored and still checked afterwards.
        assertEquals(set("klix", "avaz"), SettingsManager.getInstance(categories).getMySources());
        assertTrue(((CompoundButton) screen.get().findViewById(R.id.sources_fragment_ba_switch_layout).findViewWithTag("avaz")).isChecked());
    }

    @Test
    public void languageEditorRestartsTheFeedInTheChosenCountry() throws Exception {
        AppHost.returningUser("ba", "klix", "novosti");
        SettingsActivity list = (SettingsActivity) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)).get();
        list.findViewById(R.id.settings_language).performClick();
        SettingsActivity language = (SettingsActivity) AppHost.follow(list).get();

        language.findViewById(R.id.language_bosnian).performClick();
        // Bosnian is already the locale, so choosing it only closes the editor.
        assertTrue(language.isFinishing());

        language = (SettingsActivity) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class).putExtra(SettingsActivity.TYPE, SettingsActivity.EDIT_LANGUAGE)).get();
        language.findViewById(R.id.language_croatian).performClick();
        assertEquals("hr", SettingsManager.getInstance(language).getUserLocale());
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity3.class.getName(), restart.getComponent().getClassName());
        // A new locale restarts the feed in a fresh task, with exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals("Hrvatska", ((TextView) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)).get()
                .findViewById(R.id.settings_language_subtitle)).getText().toString());
    }

    @Test
    public void notificationsEditorKeepsTheDigestTopicInLineWithTheMode() throws Exception {
        AppHost.returningUser("ba", "klix", "novosti");
        SettingsActivity list = (SettingsActivity) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)).get();
        list.findViewById(R.id.settings_my_notifications).performClick();
        SettingsActivity notifications = (SettingsActivity) AppHost.follow(list).get();
        assertTrue(((CompoundButton) notifications.findViewById(R.id.settings_notifications_radio_all)).isChecked());

        // The sequence passes through off twice, so the digest topic is checked being removed,
        // added again and kept across modes.
        int[] buttons = {R.id.settings_notifications_radio_off, R.id.settings_notifications_radio_my_categories,
                R.id.settings_notifications_radio_off, R.id.settings_notifications_radio_by_admin, R.id.settings_notifications_radio_all};
        int[] codes = {901, 903, 901, 904, 902};
        for (int i = 0; i < buttons.length; i++) {
            notifications.findViewById(buttons[i]).performClick();
            assertEquals(codes[i], SettingsManager.getInstance(notifications).getNotificationsSettings());
            // Every mode except off (901) keeps the topic in Firebase Messaging's stored topic
            // set.
            assertEquals(codes[i] != 901, FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences("com.google.firebase.messaging", 0)
                    .getStringSet("topics", new HashSet<>()).contains("news_digest_notifications"));
        }
    }

    private static ActivityController<? extends Activity> openFeed() throws Exception {
        // Five sources and four categories, so the first feed is not empty when the settings are
        // changed.
        AppHost.returningUser("ba", "klix,avaz,radiosarajevo,depo,nezavisne", "novosti,sport,biznis,showbiz");
        ActivityController<? extends Activity> feed = AppHost.follow(AppHost.launch().get());
        MainActivity3 main = (MainActivity3) feed.get();
        AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty());
        return feed;
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        // The theme's isLightTheme attribute resolves to non-zero data only for a light theme.
        return value.data != 0;
    }

    private static void answer(int button) {
        // The latest dialog is answered and the looper idled, so its handler runs before the next
        // check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.idle();
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
