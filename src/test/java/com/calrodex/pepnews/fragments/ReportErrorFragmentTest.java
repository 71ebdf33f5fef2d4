/*
 * Exercises the report dialog from two places: the contact entry in settings, and the error button
 * on an article. The contact test fills in the text and the email, sends them, and then polls the
 * test server's records until the message appears, so the request is checked end to end. The
 * article test checks that a text that is too short is refused and that the dialog stays open.
 */
package com.calrodex.pepnews.fragments;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.ArticleActivity;
import com.calrodex.pepnews.activities.MainActivity3;
import com.calrodex.pepnews.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(PepTestRunner.class)
public class ReportErrorFragmentTest {

    @Test
    public void contactMessageReachesTheServer() throws Exception {
        AppHost.returningUser("ba", "klix", "novosti");
        SettingsActivity settings = (SettingsActivity) AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)).get();
        settings.findViewById(R.id.settings_contact_us).performClick();
        AppHost.idle();
        DialogFragment dialog = shownDialog(settings);
        assertTrue(AppHost.visibleTexts(dialog.getDialog().getWindow().getDecorView()).contains(settings.getString(R.string.message_contact_us_title)));

        // nanoTime makes the message unique, so a record left by an earlier run cannot satisfy the
        // wait; the non-ASCII letter checks that the text survives the UTF-8 round trip.
        String message = "Pozdrav iz postavki, čitaoče " + System.nanoTime();
        ((EditText) dialog.getDialog().findViewById(R.id.report_text)).setText(message);
        ((EditText) dialog.getDialog().findViewById(R.id.email_text)).setText("citalac@example.com");
        dialog.getDialog().findViewById(R.id.report_send).performClick();
        AppHost.idle();
        // The thank-you toast and the dismissal come right after sending, before the server has
        // confirmed anything.
        assertEquals(settings.getString(R.string.message_thank_your_for_contact), ShadowToast.getTextOfLatestToast());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(ReportErrorFragment.TAG));
        // The server record is matched as the message, "; ", the email and ";", which is the form
        // it is stored in.
        AppHost.waitFor("the report on the server", () -> records().contains(message + "; citalac@example.com;"));
    }

    @Test
    public void articleReportUnderTenCharactersIsRefused() throws Exception {
        AppHost.returningUser("ba", "klix,avaz,radiosarajevo,depo,nezavisne", "novosti,sport,biznis,showbiz");
        MainActivity3 main = (MainActivity3) AppHost.follow(AppHost.launch().get()).get();
        AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty());
        // findViewById returns the first card it finds; clicking it opens that item's article.
        main.newsRecycler.findViewById(R.id.card_view).performClick();
        ArticleActivity article = (ArticleActivity) AppHost.follow(main).get();
        article.findViewById(R.id.article_error).performClick();
        AppHost.idle();
        DialogFragment dialog = shownDialog(article);
        ((EditText) dialog.getDialog().findViewById(R.id.report_text)).setText("los tekst");
        dialog.getDialog().findViewById(R.id.report_send).performClick();
        AppHost.idle();
        assertEquals(article.getString(R.string.message_report_issue_describe_issue), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
    }

    private static DialogFragment shownDialog(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ReportErrorFragment.TAG);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /**
     * Reads the whole records page from the test server as UTF-8; any failure is turned into an
     * AssertionError, so the method can be called from the waitFor lambda without a checked
     * exception.
     */
    private static String records() {
        try (InputStream in = new URL("http://api.example/__records").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
