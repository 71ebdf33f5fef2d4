/*
 * Base activity shared by the app's screens. In onCreate it applies the saved theme before the
 * view is built. In onStart and onStop it keeps a static count of visible activities and calls
 * into PepApp so engagement time can be totalled when the last one stops. The rest are user
 * actions (update check, share, rate, refer, report, open in browser, dialogs) that mostly log an
 * analytics event through logFirebaseEvent, then catch failures and send them to Crashlytics
 * instead of letting them propagate.
 */
package com.calrodex.pepnews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.calrodex.pepnews.fragments.AdminOptionsFragment;
import com.calrodex.pepnews.fragments.InfoFragment;
import com.calrodex.pepnews.helpers.AppInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BaseActivity extends AppCompatActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so the count is shared by every BaseActivity subclass. When moving from screen A to
     * screen B, B's onStart raises it to 2 before A's onStop lowers it to 1, so a session ends
     * only when the count returns to 0.
     */
    public static int activityCounter = 0;

    public PepApp pepApp;

    public void checkForUpdate() {
        try {
            logFirebaseEvent("check_version_manually");
            // A cache expiration of 0 forces a network fetch instead of returning cached values.
            // If the task fails, nothing is shown to the user.
            getPepApp().getFBRemoteConfig().fetch(0L).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        getPepApp().getFBRemoteConfig().activateFetched();

                        String version = getPepApp().getFBRemoteConfig().getString("app_version");
                        String currentVersion = AppInfo.getCurrentVersion(BaseActivity.this);

                        // This is plain string inequality, so any difference shows the update
                        // dialog, including a remote value older than the installed one, for
                        // example "1.10" against "1.11".
                        if (!currentVersion.equals(version)) {
                            try {
                                DialogFragment infoDialog = InfoFragment.newInstance("update_available", currentVersion, version);
                                infoDialog.show(getSupportFragmentManager(), InfoFragment.TAG);
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                ex.printStackTrace();
                            }
                        }else{
                            // Only an exact match between the remote and installed version strings
                            // reaches this confirmation toast.
                            Toast.makeText(BaseActivity.this, R.string.message_latest_version_installed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public void clearCache() {
        try {
            // Delete the cache directory and all of its content.
            Utils.deleteDirectory(getCacheDir());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units for the adaptive banner. For example, 1080
        // px at density 3.0 gives 360; fractions are truncated by the int cast.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public PepApp getPepApp() {
        // Lazily cast so it also works if called before onCreate has assigned the field.
        if (pepApp == null) {
            pepApp = (PepApp) getApplicationContext();
        }
        return pepApp;
    }

    public void logFirebaseEvent(String... data){
        //if true, block log human interaction on this click/action
        if(SettingsManager.getInstance(this).isFirstTimeLaunch()){
            return;
        }

        try {
            // Builds the event name as "action_", then each non-null argument followed by "_",
            // with whitespace turned into underscores. For example, ("open in", null, "x") gives
            // "action_open_in_x_", trailing underscore included. The event carries an empty
            // bundle.
            StringBuilder logMsg = new StringBuilder();
            logMsg.append("action").append("_");
            for(String log : data) {
                if(log!=null){
                    logMsg.append(String.format("%s_", log));
                }
            }
            String firebaseEvent = logMsg.toString().replaceAll("\\s","_");
            Bundle bundle = new Bundle();
            getPepApp().getFBAnalytics().logEvent(firebaseEvent, bundle);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views are built with it. Any stored
        // value other than "light_theme" selects the dark theme.
        String theme = SettingsManager.getInstance(this).getTheme();
        setTheme(theme.equals("light_theme") ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        pepApp = (PepApp) getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        //count time used for user engagement chart
        getPepApp().onStarted();
        activityCounter++;
    }

    @Override
    public void onStop() {
        // Decremented before PepApp.onStopped reads it, so the stop of the last visible activity
        // sees 0 and ends the engagement session.
        activityCounter--;
        //count time used for user engagement chart
        getPepApp().onStopped();
        super.onStop();
    }

    public void openInBrowser(News news) {
        try {
            logFirebaseEvent("open_in_browser_news");
            // Removes every "/page/100/" segment from the article link before opening it. A null
            // news or link throws, and that is caught below.
            startActivity(
                    new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(news.getLink().replace("/page/100/", ""))));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public void rateApp() {
        try {
            logFirebaseEvent("rate_app");
            //take user to android play store for rating
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calrodex.pepnews")));
            // marked as rated only once the store has opened, so a failure asks again later
            SettingsManager.getInstance(BaseActivity.this).setUserRatedApp(true);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            Toast.makeText(BaseActivity.this, R.string.message_loading_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Only the OK button leads to rateApp,
     * and "later" just closes it.
     */
    public void rateAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_rate_app)
                .setMessage(R.string.message_rate_app)
                .setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rateApp();
                    }
                })
                .setNegativeButton(getString(R.string.label_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
        //set not to show rate app dialog again
        getPepApp().setShowRateApp(false);
    }

    public void referApp(){  //sharing functionality
        try {
            logFirebaseEvent("refer_app");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The chooser offers any app that accepts plain text, with a fixed subject and the
            // store link as the body.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "PEP Informativni servis - Android App");
            String appPlayStoreLink = "https://play.google.com/store/apps/details?id=com.calrodex.pepnews";
            sendIntent.putExtra(Intent.EXTRA_TEXT, appPlayStoreLink);
            startActivity(Intent.createChooser(sendIntent, "Pozovite prijatelje"));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public void reportIssue(News news, String... report) {
        try {
            // With a news item the report concerns that article. With null, the same path is used
            // as a general contact message sent through a fresh News instance, with a different
            // event name and toast.
            if(news!=null){
                logFirebaseEvent("report_issue");
                news.report(BaseActivity.this, report);
                Toast.makeText(BaseActivity.this, R.string.message_thank_your_for_report, Toast.LENGTH_LONG).show();
            }else{
                logFirebaseEvent("contact_us");
                new News().report(BaseActivity.this, report);
                Toast.makeText(BaseActivity.this, R.string.message_thank_your_for_contact, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public void share(News news) {
        try {
            logFirebaseEvent("share_news");
            news.share(BaseActivity.this);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The subject is the article title followed by " - " and the app name; the body comes
            // from Utils.getShareMessage using the article's share link.
            share.putExtra(Intent.EXTRA_SUBJECT, String.format("%s - %s", news.getTitle(), BaseActivity.this.getString(R.string.app_name)));
            share.putExtra(Intent.EXTRA_TEXT, Utils.getShareMessage(BaseActivity.this, news.getShareLink()));
            startActivity(Intent.createChooser(share, getString(R.string.message_share_news)));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public void showAboutUs() {
        try {
            logFirebaseEvent("about_us");
            DialogFragment infoDialog = InfoFragment.newInstance("about_us");
            infoDialog.show(getSupportFragmentManager(), InfoFragment.TAG);
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the admin dialog was shown and false when showing it threw
     * IllegalStateException.
     */
    public boolean showAdminOptions(News news){
        try {
            DialogFragment adminDialog = AdminOptionsFragment.newInstance(news);
            adminDialog.show(getSupportFragmentManager(), AdminOptionsFragment.TAG);
            return true;
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Unlike the News overload, this opens the URL as given and logs no analytics event.
     */
    public void openInBrowser(String url) {
        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(url)));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }
}
