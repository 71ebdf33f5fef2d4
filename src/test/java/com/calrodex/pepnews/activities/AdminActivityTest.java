/*
 * Drives the admin screen against the server's admin answer: the stats, the logger, the per-source
 * table with sortable header cells, the source switches with their confirmation dialogs, and the
 * reset. The reset erases everything except the unique id and starts onboarding again. A second
 * test rewrites every request path so that the server answers with an error, then checks the toast
 * and the placeholder values saved. The helpers read the table by position: row 0 is the header,
 * row 1 a ruler, and rows from 2 on are sources.
 */
package com.calrodex.pepnews.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.AdminInfo;
import com.calrodex.pepnews.services.DataService;
import com.calrodex.pepnews.services.PepServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminActivityTest {

    @Test
    public void showsServerStatsSortsSourcesAndResets() throws Exception {
        // Stored settings make this a returning user, so the later reset can be seen turning the
        // app back into a first launch.
        AppHost.returningUser("ba", "klix", "novosti");
        // a reader's report makes a logger line longer than the screen is wide
        DataService.reportIssue("1", "Naslov i tekst ovog članka se ne poklapaju sa onim što piše na izvornoj stranici portala " + System.nanoTime());
        // The activity is started directly by its intent. The admin answer arrives over the
        // network after setup, so the test waits for the first table rows.
        final AdminActivity admin = (AdminActivity) AppHost.start(new Intent(AppHost.app(), AdminActivity.class)).get();
        AppHost.waitFor("the admin info", () -> admin.sourcesInfoLayout.getChildCount() > 0);

        // news.json has 47 items, one of them invalid; the logger and sources come from the same answer
        assertEquals("47", admin.totalNewsText.getText().toString());
        assertEquals("1", admin.invalidNewsText.getText().toString());
        // The button count and the number of logger rows are compared with the parsed answer, not
        // with fixed numbers, because the logger grows with every report.
        assertEquals("Logger (" + admin.adminInfo.getLogger().size() + " logs)", admin.loggerButton.getText().toString());
        assertEquals(admin.adminInfo.getLogger().size(), admin.loggerLayout.getChildCount());
        // header, ruler, then one row per source the server knows
        assertEquals(2 + admin.adminInfo.getSourceInfoList().size(), admin.sourcesInfoLayout.getChildCount());
        List<String> names = new ArrayList<>();
        for (AdminInfo.SourceInfo source : admin.adminInfo.getSourceInfoList()) {
            names.add(source.getSourceName());
        }
        // The raw names are sorted before they are mapped to display names, so the expected order
        // is the order of the raw names.
        Collections.sort(names);
        for (int i = 0; i < names.size(); i++) {
            names.set(i, Utils.getDisplaySource(names.get(i)));
        }

        // each header cell sorts the rows by its column: numbers largest first, names A to Z
        for (int column : new int[]{R.id.trigger_time, R.id.trigger_avg_time, R.id.news_count,
                R.id.news_avg_hourly_count, R.id.news_avg_daily_count, R.id.initial_news_avg_count}) {
            // Each click re-sorts the rows in place. Values are parsed as doubles so that decimal
            // averages compare as numbers, and equal neighbours pass the >= check.
            header(admin, column).performClick();
            List<String> values = column(admin, column);
            for (int i = 1; i < values.size(); i++) {
                assertTrue(values + " not largest first", Double.parseDouble(values.get(i - 1)) >= Double.parseDouble(values.get(i)));
            }
        }
        // The name column is clicked last, so the rows end in name order.
        header(admin, R.id.source_name).performClick();
        assertEquals(names, column(admin, R.id.source_name));

        // the logger opens to the height its wrapped lines take once it is open
        admin.loggerButton.performClick();
        // The height measured as the opening animation starts is the target. The animation is then
        // dropped and the layout set to wrap its content, so its real laid-out height can be
        // compared with that target.
        int opening = admin.loggerLayout.getMeasuredHeight();
        admin.loggerLayout.clearAnimation();
        admin.loggerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        admin.loggerLayout.requestLayout();
        // Advancing 100 ms of looper time runs the layout pass that requestLayout posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(admin.loggerLayout.getHeight(), opening);

        // a source switch asks before its change is sent (sending is for development users only)
        SwitchCompat klix = admin.sourcesLayout.findViewWithTag("klix");
        // The switch is found by its tag, the raw source name. Clicking it opens a dialog instead
        // of changing the source at once.
        klix.performClick();
        assertEquals("Disable \"KLIX\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // answered no, or cancelled, the switch shows the source as it is
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // After the positive button the switch still shows the source as enabled: this user is not
        // a development user, so no change is sent.
        assertTrue(klix.isChecked());
        klix.performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppHost.idle();
        // Cancelling the dialog also leaves the switch checked.
        assertTrue(klix.isChecked());

        admin.resetButton.performClick();
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erase everything, except uniqueId?", shadowOf(reset).getMessage().toString());
        // The id is read before the reset so that its survival can be checked afterwards.
        String uniqueId = SettingsManager.getInstance(admin).getUserUniqueId();
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming the reset finishes the admin screen, and follow below fails unless an
        // activity was started.
        assertTrue(admin.isFinishing());
        assertEquals(uniqueId, SettingsManager.getInstance(admin).getUserUniqueId());
        assertTrue(SettingsManager.getInstance(admin).isFirstTimeLaunch());
        IntroActivity intro = (IntroActivity) AppHost.follow(admin).get();
        // onboarding starts again instead of forwarding to the main screen
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void errorAnswerIsToldAndNothingIsSaved() throws Exception {
        AppHost.returningUser("ba", "klix", "novosti");
        // the server answers with an error: it knows no such path
        OkHttpClient client = PepServiceGenerator.httpClient.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().encodedPath("/via/api/admin/v1/missing").build()).build())).build();
        // The interceptor keeps the host and swaps every request's path for one the server doesn't
        // know. Rebuilding Retrofit with this client puts the screen's calls through it.
        PepServiceGenerator.retrofit = PepServiceGenerator.retrofit.newBuilder().client(client).build();
        AdminActivity admin = (AdminActivity) AppHost.start(new Intent(AppHost.app(), AdminActivity.class)).get();
        // The error shows up only as a toast with the generic server-error text, so the latest
        // toast is polled.
        AppHost.waitFor("the error", () -> admin.getString(R.string.message_server_error).equals(ShadowToast.getTextOfLatestToast()));
        // adminInfo is still set, and the stored total is "n/a", so an error answer leaves
        // placeholders rather than numbers.
        assertNotNull(admin.adminInfo);
        assertEquals("n/a", SettingsManager.getInstance(admin).getAdminInfo().get("total_news"));
    }

    private static View header(AdminActivity admin, int column) {
        // Row 0 is the header. Each header cell has the same view id as its column's cells in the
        // source rows.
        return admin.sourcesInfoLayout.getChildAt(0).findViewById(column);
    }

    private static List<String> column(AdminActivity admin, int column) {
        List<String> values = new ArrayList<>();
        // Starting at 2 skips the header and the ruler.
        for (int i = 2; i < admin.sourcesInfoLayout.getChildCount(); i++) {
            values.add(((TextView) admin.sourcesInfoLayout.getChildAt(i).findViewById(column)).getText().toString());
        }
        return values;
    }
}
