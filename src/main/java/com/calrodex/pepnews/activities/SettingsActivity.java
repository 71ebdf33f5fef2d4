/*
 * Runs one settings screen in two modes, chosen by the int extra stored under TYPE. With no extra
 * (value 0) it fills in and wires up the main settings list; with one of the EDIT_* codes it hides
 * that list and hosts a single editing fragment instead. Rows in the main list start this same
 * activity again with an EDIT_* code, so each editor stacks on top of the list. Checkbox changes
 * are written at once through the SettingsManager singleton, and most of them also set RESULT_OK.
 * Back navigation, including the toolbar's up arrow, will not leave the sources or categories
 * editor while that selection is empty.
 */
package com.calrodex.pepnews.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.CategoriesFragment;
import com.calrodex.pepnews.fragments.LanguageFragment;
import com.calrodex.pepnews.fragments.NotificationsFragment;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.fragments.SourcesFragment;
import com.calrodex.pepnews.helpers.AppInfo;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;

/**
 * A single onClick and a single onCheckedChanged serve every row and checkbox on the main list;
 * each one tells the views apart by view id in a switch.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Exactly one of these two containers is visible: mainLayout in list mode (settingsType 0),
     * fragmentLayout in editor mode.
     */
    public NestedScrollView mainLayout;
    public FrameLayout fragmentLayout;
    /**
     * These text views are looked up only in list mode; in editor mode they stay null and must not
     * be touched.
     */
    public TextView mySourcesTitle, myCategoriesTitle, myNotificationsTitle, archiveTitle, searchSuggestionsTitle, appInfoTitle, appInfoSubtitle;
    public TextView rateAppText, contactUsText, referAppText, aboutAppText, languageTitle, languageSubtitle, screenUpdateTitle, screenUpdateSubtitle;
    public TextView loadImagesTitle, loadImagesSubtitle, savedDeleteTitle, generalSectionTitle, interactionSectionTitle, userActivitySectionTitle;
    public TextView otherSectionTitle, applicationSectionTitle, themeTitle, themeSubtitle, notificationsSoundTitle, notificationsSoundSubtitle;
    public TextView cyrillicTitle, cyrillicSubtitle;
    /**
     * Bound and given the listener only in list mode, so onCheckedChanged fires only on the main
     * list.
     */
    public CheckBox screenUpdateCheckBox, loadImagesCheckBox, themeCheckBox, notificationsSoundCheckBox, cyrillicCheckBox;

    public LinearLayout mySourcesLayout, myCategoriesLayout, myNotificationsLayout, languageLayout, appInfoLayout;
    public LinearLayout themeLayout, cyrillicLayout;

    public static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Editor codes read from the TYPE extra; 0 is kept for the main list. A nonzero value outside
     * 1..4 shows the empty fragment container with no fragment and leaves the toolbar title unset.
     */
    public static final int EDIT_SOURCES = 1;
    public static final int EDIT_CATEGORIES = 2;
    public static final int EDIT_LANGUAGE = 3;
    public static final int EDIT_NOTIFICATIONS = 4;
    public static final int CHANGE_SETTINGS_REQUEST_CODE = 101;

    /**
     * Intent extra key that carries the mode code, for example putExtra(TYPE, EDIT_LANGUAGE) to
     * open the language editor.
     */
    public static final String TYPE = "settings_type";
    /**
     * Defaults to 0 (main list); onBackPressed also reads it to choose its guards.
     */
    public int settingsType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The same fade pair is applied again in onBackPressed, so entering and leaving look
        // alike.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        mainLayout = findViewById(R.id.settings_main_layout);

        fragmentLayout = findViewById(R.id.settings_fragment_layout);

        // The current field value (0) is the fallback, so an intent without the extra opens the
        // main list.
        settingsType = getIntent().getIntExtra(TYPE, settingsType);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_main_title);
        // Set before the mode branch so the title font is the same in both modes.
        toolbarTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));


        // List mode: hide the fragment container, bind every row, and load the current stored
        // values.
        if (settingsType == 0) {

            fragmentLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            logFirebaseEvent("settings_activity");
            toolbarTitle.setText(R.string.menu_settings);

            Typeface typefaceRobotoCondensedBold = Utils.getTypeface(this, "typeface_roboto_condensed_bold");
            Typeface typefaceRobotoCondensedRegular = Utils.getTypeface(this, "typeface_roboto_condensed_regular");

            screenUpdateCheckBox = findViewById(R.id.settings_screen_update);
            loadImagesCheckBox = findViewById(R.id.settings_load_images);
            themeCheckBox = findViewById(R.id.settings_theme);
            notificationsSoundCheckBox = findViewById(R.id.settings_notifications_sound);
            cyrillicCheckBox = findViewById(R.id.settings_cyrillic);

            // The checked states are set before the listeners are attached; otherwise these
            // initial setChecked calls would run onCheckedChanged, write the values back and set
            // RESULT_OK before the user touched anything.
            screenUpdateCheckBox.setChecked(SettingsManager.getInstance(this).shouldUpdateScreen());
            loadImagesCheckBox.setChecked(SettingsManager.getInstance(this).shouldLoadImages());
            // Checked only when the stored theme equals "dark_theme"; any other value, null
            // included, leaves it unchecked.
            themeCheckBox.setChecked("dark_theme".equals(SettingsManager.getInstance(this).getTheme()));
            notificationsSoundCheckBox.setChecked(SettingsManager.getInstance(this).isNotificationsSoundEnabled());
            cyrillicCheckBox.setChecked(SettingsManager.getInstance(this).isCyrillicEnabled());

            // All five checkboxes share this activity's onCheckedChanged, which tells them apart
            // by id.
            screenUpdateCheckBox.setOnCheckedChangeListener(this);
            loadImagesCheckBox.setOnCheckedChangeListener(this);
            themeCheckBox.setOnCheckedChangeListener(this);
            notificationsSoundCheckBox.setOnCheckedChangeListener(this);
            cyrillicCheckBox.setOnCheckedChangeListener(this);

            mySourcesTitle = findViewById(R.id.settings_my_sources_title);
            myCategoriesTitle = findViewById(R.id.settings_my_categories_title);
            myNotificationsTitle = findViewById(R.id.settings_my_notifications_title);
            archiveTitle = findViewById(R.id.settings_archive_title);
            searchSuggestionsTitle = findViewById(R.id.settings_search_suggestions_title);
            appInfoTitle = findViewById(R.id.settings_app_info_title);
            appInfoSubtitle = findViewById(R.id.settings_app_info_subtitle);
            rateAppText = findViewById(R.id.settings_rate_app);
            contactUsText = findViewById(R.id.settings_contact_us);
            referAppText = findViewById(R.id.settings_refer_app);
            aboutAppText = findViewById(R.id.settings_about_app);
            languageTitle = findViewById(R.id.settings_language_title);
            languageSubtitle = findViewById(R.id.settings_language_subtitle);
            screenUpdateTitle = findViewById(R.id.settings_screen_update_title);
            screenUpdateSubtitle = findViewById(R.id.settings_screen_update_subtitle);
            loadImagesTitle = findViewById(R.id.settings_load_images_title);
            loadImagesSubtitle = findViewById(R.id.settings_load_images_subtitle);
            savedDeleteTitle = findViewById(R.id.settings_saved_delete);

            generalSectionTitle = findViewById(R.id.section_general);
            interactionSectionTitle = findViewById(R.id.section_interaction);
            userActivitySectionTitle = findViewById(R.id.section_user_activity);
            otherSectionTitle = findViewById(R.id.section_other);
            applicationSectionTitle = findViewById(R.id.section_application);
            themeTitle = findViewById(R.id.settings_theme_title);
            themeSubtitle = findViewById(R.id.settings_theme_subtitle);
            notificationsSoundTitle = findViewById(R.id.settings_notifications_sound_title);
            notificationsSoundSubtitle = findViewById(R.id.settings_notifications_sound_subtitle);
            cyrillicTitle = findViewById(R.id.settings_cyrillic_title);
            cyrillicSubtitle = findViewById(R.id.settings_cyrillic_subtitle);

            // The subtitles show live values: the app version string and the display name that
            // Utils derives from the stored user locale.
            appInfoSubtitle.setText(AppInfo.getCurrentVersion(this));
            languageSubtitle.setText(Utils.getCountryName(SettingsManager.getInstance(this).getUserLocale()));

            // Titles and action texts use the bold face; subtitles and section headers use the
            // regular face.
            mySourcesTitle.setTypeface(typefaceRobotoCondensedBold);
            myCategoriesTitle.setTypeface(typefaceRobotoCondensedBold);
            myNotificationsTitle.setTypeface(typefaceRobotoCondensedBold);
            archiveTitle.setTypeface(typefaceRobotoCondensedBold);
            searchSuggestionsTitle.setTypeface(typefaceRobotoCondensedBold);
            appInfoTitle.setTypeface(typefaceRobotoCondensedBold);
            appInfoSubtitle.setTypeface(typefaceRobotoCondensedRegular);
            rateAppText.setTypeface(typefaceRobotoCondensedBold);
            contactUsText.setTypeface(typefaceRobotoCondensedBold);
            referAppText.setTypeface(typefaceRobotoCondensedBold);
            aboutAppText.setTypeface(typefaceRobotoCondensedBold);
            languageTitle.setTypeface(typefaceRobotoCondensedBold);
            languageSubtitle.setTypeface(typefaceRobotoCondensedRegular);
            screenUpdateTitle.setTypeface(typefaceRobotoCondensedBold);
            screenUpdateSubtitle.setTypeface(typefaceRobotoCondensedRegular);
            loadImagesTitle.setTypeface(typefaceRobotoCondensedBold);
            loadImagesSubtitle.setTypeface(typefaceRobotoCondensedRegular);
            savedDeleteTitle.setTypeface(typefaceRobotoCondensedBold);

            generalSectionTitle.setTypeface(typefaceRobotoCondensedRegular);
            interactionSectionTitle.setTypeface(typefaceRobotoCondensedRegular);
            userActivitySectionTitle.setTypeface(typefaceRobotoCondensedRegular);
            otherSectionTitle.setTypeface(typefaceRobotoCondensedRegular);
            applicationSectionTitle.setTypeface(typefaceRobotoCondensedRegular);
            themeTitle.setTypeface(typefaceRobotoCondensedBold);
            themeSubtitle.setTypeface(typefaceRobotoCondensedRegular);
            notificationsSoundTitle.setTypeface(typefaceRobotoCondensedBold);
            notificationsSoundSubtitle.setTypeface(typefaceRobotoCondensedRegular);
            cyrillicTitle.setTypeface(typefaceRobotoCondensedBold);
            cyrillicSubtitle.setTypeface(typefaceRobotoCondensedRegular);

            mySourcesLayout = findViewById(R.id.settings_my_sources);
            myCategoriesLayout = findViewById(R.id.settings_my_categories);
            myNotificationsLayout = findViewById(R.id.settings_my_notifications);
            languageLayout = findViewById(R.id.settings_language);
            appInfoLayout = findViewById(R.id.settings_app_info);
            themeLayout = findViewById(R.id.settings_theme_layout);
            cyrillicLayout = findViewById(R.id.settings_cyrillic_layout);

            // Some entries are whole row layouts and others are single text views; onClick
            // switches on the ids of exactly these views, so a new clickable entry needs both a
            // listener here and a case there.
            mySourcesLayout.setOnClickListener(this);
            myCategoriesLayout.setOnClickListener(this);
            myNotificationsLayout.setOnClickListener(this);
            archiveTitle.setOnClickListener(this);
            searchSuggestionsTitle.setOnClickListener(this);
            rateAppText.setOnClickListener(this);
            contactUsText.setOnClickListener(this);
            referAppText.setOnClickListener(this);
            aboutAppText.setOnClickListener(this);
            languageLayout.setOnClickListener(this);
            appInfoLayout.setOnClickListener(this);
            savedDeleteTitle.setOnClickListener(this);

            /*
             * Only offer dark mode to modern devices
             * */
            themeLayout.setVisibility(DeviceInfo.isModernVersion() ? View.VISIBLE : View.GONE);

        } else {
            // Editor mode: hide the main list and show the container that receives the fragment
            // chosen below.
            mainLayout.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.VISIBLE);

            // No default branch: an unknown code logs nothing, adds no fragment and keeps the
            // toolbar text unchanged.
            switch (settingsType) {

                case EDIT_SOURCES:
                    logFirebaseEvent("settings_sources");
                    // The fragment is added on the first onCreate only; after a recreation the
                    // fragment manager restores it. The tag is passed so the fragment can be found
                    // later through the fragment manager.
                    if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment_layout, SourcesFragment.newInstance(), SourcesFragment.TAG).commit();
                    toolbarTitle.setText(R.string.settings_sources_title);
                    break;

                case EDIT_CATEGORIES:
                    logFirebaseEvent("settings_categories");
                    // Same pattern as sources: add the fragment only on first creation, tagged so
                    // it can be looked up later.
                    if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment_layout, CategoriesFragment.newInstance(), CategoriesFragment.TAG).commit();
                    toolbarTitle.setText(R.string.settings_categories_title);
                    break;

                case EDIT_LANGUAGE:
                    logFirebaseEvent("settings_language");
                    if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment_layout, LanguageFragment.newInstance(), LanguageFragment.TAG).commit();
                    toolbarTitle.setText(R.string.settings_language_title);
                    break;

                case EDIT_NOTIFICATIONS:
                    logFirebaseEvent("settings_notifications");
                    if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment_layout, NotificationsFragment.newInstance(), NotificationsFragment.TAG).commit();
                    toolbarTitle.setText(R.string.settings_notifications_title);
                    break;

            }
        }


        // Runs after the branch, so both modes get the custom toolbar with an up arrow; the
        // built-in title is hidden because toolbarTitle shows the text instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed, so it runs the same empty-selection guards as
        // the system back button.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        // Each id here matches a view that got this listener in onCreate; views from a stacked
        // editor never reach this switch because it runs in its own instance.
        switch (v.getId()) {

            case R.id.settings_my_sources:
                // The editor opens as a new instance of this activity. Sources and categories set
                // RESULT_OK on this list screen as soon as the row is tapped, whether or not
                // anything is then changed; notifications and language do not set a result.
                startActivity(new Intent(this, SettingsActivity.class).putExtra(TYPE, EDIT_SOURCES));
                setResult(Activity.RESULT_OK);
                break;

            case R.id.settings_my_categories:
                startActivity(new Intent(this, SettingsActivity.class).putExtra(TYPE, EDIT_CATEGORIES));
                setResult(Activity.RESULT_OK);
                break;

            case R.id.settings_my_notifications:
                startActivity(new Intent(this, SettingsActivity.class).putExtra(TYPE, EDIT_NOTIFICATIONS));
                break;

            case R.id.settings_language:
                startActivity(new Intent(this, SettingsActivity.class).putExtra(TYPE, EDIT_LANGUAGE));
                break;

            case R.id.settings_archive_title:
                deleteAllArchive();
                break;

            case R.id.settings_search_suggestions_title:
                deleteSearchSuggestions();
                break;

            case R.id.settings_saved_delete:
                deleteSavedArticles();
                break;

            case R.id.settings_app_info:
                checkForUpdate();
                break;

            case R.id.settings_rate_app:
                rateApp();
                break;

            case R.id.settings_refer_app:
                referApp();
                break;

            case R.id.settings_contact_us:
                // Opens the report dialog fragment with both arguments null and shows it under its
                // own tag.
                ReportErrorFragment.newInstance(null, null).show(getSupportFragmentManager(), ReportErrorFragment.TAG);
                break;

            case R.id.settings_about_app:
                showAboutUs();
                break;


        }

    }

    /**
     * Asks for confirmation before clearing the archive; the clearing and the toast happen only in
     * the positive-button callback.
     */
    public final void deleteAllArchive() {

        logFirebaseEvent("delete_all_archive");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.title_delete_all_archive);

        alertDialogBuilder.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the archive through the settings singleton, then tells the user the
                // archive is now empty.
                SettingsManager.getInstance(SettingsActivity.this).clearArchive();
                Toast.makeText(SettingsActivity.this, R.string.message_no_archive, Toast.LENGTH_SHORT).show();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Not cancelable, so back and outside touches do not close the dialog; the user must
        // answer yes or no.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Unlike the other delete actions, this one first checks for saved articles and shows the
     * confirmation dialog only when at least one exists.
     */
    public final void deleteSavedArticles() {

        logFirebaseEvent("delete_saved_articles");

        // Declared final so the anonymous positive-button listener can use the same instance.
        final SettingsManager settingsManager = SettingsManager.getInstance(this);

        // For example, with 3 saved articles the dialog appears; with 0 only the "no saved
        // articles" toast is shown and nothing is cleared.
        if (settingsManager.getMyArticles().size() > 0) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.settings_delete_all_saved_title);

            alertDialogBuilder.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    settingsManager.clearMyArticles();
                    Toast.makeText(SettingsActivity.this, R.string.message_saved_articles_deleted, Toast.LENGTH_SHORT).show();
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            // The empty case gives feedback without a dialog, so there is nothing to confirm.
            Toast.makeText(this, getString(R.string.message_no_saved_articles), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Always shows the confirmation dialog; there is no check for existing suggestions, so
     * confirming on an empty list still shows the toast.
     */
    public final void deleteSearchSuggestions() {

        logFirebaseEvent("delete_search_suggestions");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.title_delete_search);

        alertDialogBuilder.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored search suggestions and confirms with a short toast.
                SettingsManager.getInstance(SettingsActivity.this).clearSearchSuggestions();
                Toast.makeText(SettingsActivity.this, R.string.message_no_search, Toast.LENGTH_SHORT).show();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    /**
     * Stops the user leaving the sources or categories editor with an empty selection; in every
     * other mode it goes straight to the normal back handling.
     */
    @Override
    public void onBackPressed() {

        // For example, in the categories editor with no categories chosen, the toast appears and
        // the return keeps the activity open; once one category is chosen, back works normally.
        if (settingsType == EDIT_CATEGORIES) {
            if (SettingsManager.getInstance(this).getMyCategories().isEmpty()) {
                Toast.makeText(SettingsActivity.this, R.string.message_choose_categories, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Same guard for sources: an empty source list blocks leaving until at least one source is
        // chosen.
        if (settingsType == EDIT_SOURCES) {
            if (SettingsManager.getInstance(this).getMySources().isEmpty()) {
                Toast.makeText(SettingsActivity.this, R.string.message_choose_sources, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The fade pair is applied after super.onBackPressed() so it replaces the default closing
        // animation.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * Each toggle is written to SettingsManager as soon as it changes; there is no save step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            // Load images, screen update, theme and Cyrillic also set RESULT_OK so a caller
            // waiting for a result can refresh.
            case R.id.settings_load_images:
                SettingsManager.getInstance(this).setLoadImages(isChecked);
                setResult(Activity.RESULT_OK);
                break;

            case R.id.settings_screen_update:
                SettingsManager.getInstance(this).setUpdateScreen(isChecked);
                setResult(Activity.RESULT_OK);
                break;

            case R.id.settings_theme:
                // The boolean is stored as a theme name: checked gives "dark_theme", unchecked
                // gives "light_theme", which matches the equals test used in onCreate.
                SettingsManager.getInstance(this).setTheme(isChecked ? "dark_theme" : "light_theme");
                setResult(Activity.RESULT_OK);
                break;

            case R.id.settings_notifications_sound:
                // Notification sound is stored but, unlike the other toggles, does not set
                // RESULT_OK.
                SettingsManager.getInstance(this).setNotificationsSound(isChecked);
                break;

            case R.id.settings_cyrillic:
                SettingsManager.getInstance(this).setCyrillicEnabled(isChecked);
                setResult(Activity.RESULT_OK);
                break;

        }

    }


}
