/*
 * Hands messages to FBMessagingService the way the messaging platform does, by starting it with a
 * RECEIVE intent, then reads the results through Robolectric's notification manager shadow,
 * pending intents and broadcasts. Messages with newsJson become article notifications, filtered by
 * the notification setting, read articles and region. A message with news and titlesJson becomes
 * an inbox digest that opens MagazineActivity, and one with news alone is broadcast to the main
 * screen. SettingsManager state is shared by the tests and the service, so tests set the user and
 * setting they need before delivering.
 */
package com.calrodex.pepnews.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.ArticleActivity;
import com.calrodex.pepnews.activities.MagazineActivity;
import com.calrodex.pepnews.activities.MainActivity3;
import com.calrodex.pepnews.activities.SettingsActivity;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.models.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class FBMessagingServiceTest {

    private SettingsManager settings;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Both fields are fetched again before each test, so each test starts from the
        // application's current instances.
        settings = SettingsManager.getInstance(AppHost.app());
        notifications = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void articleMessagePostsNotificationThatOpensSavesAndLinksSettings() throws Exception {
        AppHost.returningUser("ba", "avaz", "sport");
        // An article notification is posted under the article's own id, here 2, which gets the
        // fixed title.
        deliverArticle(2, "avaz", "sport", "automatic");

        Notification notification = notifications.getNotification(2);
        // Article notifications use channel ch2 and show the source's display name as the title.
        assertEquals("ch2", notification.getChannelId());
        assertEquals("Avaz.ba", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Željezničar slavio u derbiju na Grbavici", notification.extras.getString(Notification.EXTRA_TEXT));
        // Ids of posted articles are kept as strings in the notifications set.
        assertTrue(settings.getNotifications().contains("2"));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens ArticleActivity with the News passed under "article_news".
        assertEquals(Long.valueOf(2), ((News) open.getParcelableExtra("article_news")).getId());

        ArticleActivity article = (ArticleActivity) AppHost.start(open).get();
        assertTrue(AppHost.visibleTexts(article.getWindow().getDecorView()).contains("Željezničar slavio u derbiju na Grbavici"));

        // the settings action opens the notification settings over the main screen
        Intent[] settingsScreens = shadowOf(notification.actions[1].actionIntent).getSavedIntents();
        // The settings action starts two screens: the main screen first, then settings on top of
        // it, opened to edit notifications.
        assertEquals(MainActivity3.class.getName(), settingsScreens[0].getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), settingsScreens[1].getComponent().getClassName());
        assertEquals(SettingsActivity.EDIT_NOTIFICATIONS, settingsScreens[1].getIntExtra(SettingsActivity.TYPE, 0));

        // Save: the manifest's receiver stores the article and removes the notification
        assertEquals(AppHost.app().getString(R.string.label_save), notification.actions[0].title.toString());
        // Sending the pending intent and then idling lets the receiver run before the checks.
        notification.actions[0].actionIntent.send();
        AppHost.idle();
        assertTrue(settings.getMyArticles().contains("2"));
        assertNull(notifications.getNotification(2));
    }

    @Test
    public void articleMessagesAreFilteredBySettingReadSetAndRegion() {
        AppHost.returningUser("ba", "klix", "novosti");

        // 901 turns notifications off, as the digest test also shows, so even a force message is
        // dropped.
        settings.setNotificationsSettings(901);
        deliverArticle(1, "klix", "novosti", "force");
        assertNull(notifications.getNotification(1));

        // Under 902 the test expects that an already read article is skipped, that a source
        // outside the user's region is skipped, and that any other regional article shows even
        // outside the user's sources and categories.
        settings.setNotificationsSettings(902);
        settings.updateReadArticles("6");
        deliverArticle(6, "oslobodjenje", "novosti", "automatic");
        assertNull(notifications.getNotification(6));
        deliverArticle(13, "b92", "novosti", "automatic"); // a Serbian source for a Bosnian reader
        assertNull(notifications.getNotification(13));
        deliverArticle(4, "radiosarajevo", "lifestyle", "automatic");
        assertNotNull(notifications.getNotification(4));

        settings.setNotificationsSettings(903); // only my sources and categories
        // auto is not one of the user's categories and haber not one of the sources, so both are
        // dropped, while klix with novosti is shown.
        deliverArticle(9, "klix", "auto", "automatic");
        assertNull(notifications.getNotification(9));
        deliverArticle(10, "haber", "novosti", "automatic");
        assertNull(notifications.getNotification(10));
        deliverArticle(1, "klix", "novosti", "selective");
        assertNotNull(notifications.getNotification(1));

        settings.setNotificationsSettings(904); // force only
        deliverArticle(12, "klix", "fun", "selective");
        assertNull(notifications.getNotification(12));
        // The same id and content dropped as selective are shown when the type is force.
        deliverArticle(12, "klix", "fun", "force");
        assertNotNull(notifications.getNotification(12));
    }

    @Test
    public void digestMessagePostsInboxThatOpensMagazine() {
        // The ids keep their trailing comma and reach MagazineActivity unchanged.
        deliver(new Intent().putExtra("news", "3,7,").putExtra("titlesJson", "[\"Prvi naslov\",\"Drugi naslov\"]"));

        Notification digest = notifications.getNotification(0);
        assertEquals("ch3", digest.getChannelId());
        // The digest is posted under id 0 on ch3; its summary quotes the first title and adds a
        // suffix, and its lines list each title.
        assertEquals("\"Prvi naslov\", i još...", digest.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("Prvi naslov", "Drugi naslov"),
                Arrays.asList(digest.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        Intent open = shadowOf(digest.contentIntent).getSavedIntent();
        assertEquals(MagazineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3,7,", open.getStringExtra("news_ids"));

        // with notifications off no digest is shown
        ((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        settings.setNotificationsSettings(901);
        deliver(new Intent().putExtra("news", "3,7,").putExtra("titlesJson", "[\"Prvi naslov\",\"Drugi naslov\"]"));
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void updateMessageBroadcastsIdsToMainScreen() {
        deliver(new Intent().putExtra("news", "3,7,"));

        // The update message is expected to be the first broadcast recorded, carrying the ids
        // under UPDATE_NEWS_IDS.
        Intent update = shadowOf((android.app.Application) AppHost.app()).getBroadcastIntents().get(0);
        assertEquals(MainActivity3.UPDATE_NEWS_RECEIVER, update.getAction());
        assertEquals("3,7,", update.getStringExtra(FBMessagingService.UPDATE_NEWS_IDS));
    }

    @Test
    public void newTokenIsStored() {
        // onNewToken is called directly on a created service, with no message needed.
        Robolectric.buildService(FBMessagingService.class).create().get().onNewToken("token-42");
        assertEquals("token-42", settings.getToken());
    }

    private static void deliverArticle(long id, String source, String category, String type) {
        // The JSON carries only id, source, category and title; id 2 gets the fixed title and
        // every other id gets "Naslov " plus the id.
        String json = String.format("{\"id\":%d,\"source\":\"%s\",\"category\":\"%s\",\"title\":\"%s\"}", id, source, category,
                id == 2 ? "Željezničar slavio u derbiju na Grbavici" : "Naslov " + id);
        deliver(new Intent().putExtra("newsJson", json).putExtra("type", type));
    }

    /** Starts the service with the message as the messaging platform does. */
    private static void deliver(Intent message) {
        // With the platform's receive action, the service handles the extras as an incoming
        // message.
        message.setAction("com.google.android.c2dm.intent.RECEIVE");
        // startCommand delivers the intent with flags 0 and start id 1, and idle then runs any
        // work the service posted.
        Robolectric.buildService(FBMessagingService.class, message).create().startCommand(0, 1);
        AppHost.idle();
    }
}
