/*
 * Runs one scenario for a returning user with the "hr" locale. Launching the app sends the user
 * record to the test server; a long press then shares an item and the share is recorded; pausing
 * and stopping the activities adds foreground time in SettingsManager. Server-side effects are
 * read back with records, which parses the server's JSON and picks one array by kind, and find,
 * which returns the first entry in that array whose field matches.
 */
package com.calrodex.pepnews.models;

import android.app.Activity;
import android.content.Intent;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.MainActivity3;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class ReportsTest {

    @Test
    public void userAndShareReachServerAndTimeActiveAddsUp() throws Exception {
        AppHost.returningUser("hr", "indexhr,jutarnjihr", "novosti,sport");
        SettingsManager settings = SettingsManager.getInstance(AppHost.app());
        // The unique id is read before launch so the server records can be matched to this user.
        String uniqueId = settings.getUserUniqueId();
        ActivityController<? extends Activity> intro = AppHost.launch();
        ActivityController<? extends Activity> start = AppHost.follow(intro.get());
        final MainActivity3 main = (MainActivity3) start.get();
        AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty());

        // the main screen sends the user; the coordinates come back from the server
        final User user = User.getCurrentUser(main);
        // The wait treats a latitude of 0 as not yet received, so a non-zero value means the
        // server's answer has been stored.
        AppHost.waitFor("the user's coordinates", () -> user.getLatitude() != 0);
        JsonObject sent = find(records("users"), "uniqueId", uniqueId);
        assertEquals("hr", sent.get("locale").getAsString());
        // userSources is compared as JSON text, so both the order and the form must match exactly.
        assertEquals("[\"indexhr\",\"jutarnjihr\"]", sent.get("userSources").toString());
        // A delta of 0 requires the stored coordinates to equal exactly what the server holds.
        assertEquals(sent.get("latitude").getAsDouble(), user.getLatitude(), 0);
        assertEquals(sent.get("longitude").getAsDouble(), user.getLongitude(), 0);

        // a long press on a card shares the item and counts the share on the server
        main.newsRecycler.findViewById(R.id.card_view).performLongClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The subject comes from the SEND intent inside the chooser.
        String subject = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
        AppHost.waitFor("the share", () -> find(records("shares"), "userUniqueId", uniqueId) != null);
        long shared = find(records("shares"), "userUniqueId", uniqueId).get("newsId").getAsLong();
        // The shared id must belong to an item on screen, in either the headlines or the list, and
        // the subject must be that item's title followed by " - ".
        assertTrue(subject, Stream.concat(main.newsData.getHeadlines().stream(), main.newsData.getNewsList().stream())
                .anyMatch(n -> n.getId() == shared && subject.startsWith(n.getTitle() + " - ")));

        // time in the foreground is added up each time the app leaves it
        long before = settings.getTimeActive();
        // Stopping both the launch activity and the main one takes the app out of the foreground,
        // which is when the time is added.
        intro.pause().stop();
        start.pause().stop();
        long first = settings.getTimeActive();
        assertTrue(first > before);
        start.restart().resume();
        // The 50 ms sleep makes the second foreground stretch at least that long, so the total
        // must grow by at least 50.
        Thread.sleep(50);
        start.pause().stop();
        assertTrue(settings.getTimeActive() >= first + 50);
    }

    /**
     * Returns null when no entry matches; an entry without the key throws a NullPointerException.
     */
    private static JsonObject find(JsonElement list, String key, String value) {
        for (JsonElement entry : list.getAsJsonArray()) {
            if (value.equals(entry.getAsJsonObject().get(key).getAsString())) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonElement records(String kind) {
        try (InputStream in = new URL("http://api.example/__records").openStream()) {
            // Returns only the array stored under kind, for example "users" or "shares".
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get(kind);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
