/*
 * Robolectric tests of the first-start flow, where clicks on the region buttons, the bottom button
 * and tagged switches move the intro pager through its four pages (0 region, 1 intro text, 2
 * sources, 3 categories). After each step the test reads the SettingsManager instance to check
 * what was stored. Choosing a region finishes the activity, and the test continues in the intro
 * reached through AppHost.follow, which resumes on page 1. The last page refuses to finish while a
 * region, source or category is missing. It shows a toast, moves the pager to the page lacking
 * input and starts nothing.
 */
package com.calrodex.pepnews.activities;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class IntroActivityTest {

    @Test
    public void firstStartWalksRegionSourcesAndCategoriesIntoTheFeed() throws Exception {
        // A launch with nothing stored opens on the region page, with the bottom button hidden
        // until a region is chosen.
        IntroActivity intro = (IntroActivity) AppHost.launch().get();
        assertEquals(0, intro.viewPager.getCurrentItem());
        assertTrue(AppHost.visibleTexts(intro.getWindow().getDecorView()).contains("Odaberite državu"));
        assertEquals(View.INVISIBLE, intro.bottomButton.getVisibility());

        // The region click stores the locale "hr" and finishes this instance, so every later
        // assertion uses the followed activity.
        intro.findViewById(R.id.language_croatian).performClick();
        SettingsManager settings = SettingsManager.getInstance(intro);
        assertEquals("hr", settings.getUserLocale());
        assertTrue(intro.isFinishing());

        intro = (IntroActivity) AppHost.follow(intro).get();
        assertEquals(1, intro.viewPager.getCurrentItem());
        assertEquals("Dalje", intro.okText.getText().toString());
        next(intro);
        assertEquals(2, intro.viewPager.getCurrentItem());
        // After a region is chosen, the stored sources equal that region's recommended array. Each
        // switch toggles one of them, so clicking "indexhr" removes it.
        assertEquals(new HashSet<>(Arrays.asList(intro.getResources().getStringArray(R.array.hr_recommended_sources_array))),
                settings.getMySources());
        switchFor(intro.sourcesFragment.getView(), "indexhr").performClick();
        assertFalse(settings.getMySources().contains("indexhr"));

        next(intro);
        assertEquals("Nastavi", intro.okText.getText().toString());
        // With no category chosen, the last press is refused on page 3 with a toast, and no
        // activity is started.
        next(intro);
        assertEquals("Odaberite barem jednu kategoriju", ShadowToast.getTextOfLatestToast());
        assertEquals(3, intro.viewPager.getCurrentItem());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Switching on "sport" alone is enough for the next press to finish the intro and open
        // MainActivity3.
        switchFor(intro.categoriesFragment.getView(), "sport").performClick();
        assertEquals(Collections.singleton("sport"), settings.getMyCategories());
        next(intro);
        MainActivity3 main = (MainActivity3) AppHost.follow(intro).get();
        assertTrue(intro.isFinishing());
        // The feed is read only after main's loading flag clears, because newsType and the request
        // headers are checked then.
        AppHost.waitFor("the feed", () -> !main.loading);
        assertEquals("recommended", main.newsType);
        assertEquals("hr", User.getCurrentUser(main).getHeaders().get("calrodex_region"));
    }

    @Test
    public void lastPageRefusesWhileRegionOrSourcesAreMissing() throws Exception {
        IntroActivity intro = (IntroActivity) AppHost.launch().get();
        // Jumping straight to page 3 without a region sends the pager back to page 0, so the
        // region check comes before the others.
        intro.viewPager.setCurrentItem(3);
        next(intro);
        assertEquals("Odaberite državu", ShadowToast.getTextOfLatestToast());
        assertEquals(0, intro.viewPager.getCurrentItem());

        intro.findViewById(R.id.language_bosnian).performClick();
        intro = (IntroActivity) AppHost.follow(intro).get();
        next(intro);
        SettingsManager settings = SettingsManager.getInstance(intro);
        // The loop runs over a copy of the sources and clicks each switch once, leaving the stored
        // set empty, as the next line checks.
        for (String source : new HashSet<>(settings.getMySources())) {
            switchFor(intro.sourcesFragment.getView(), source).performClick();
        }
        assertTrue(settings.getMySources().isEmpty());
        next(intro);
        switchFor(intro.categoriesFragment.getView(), "novosti").performClick();
        next(intro);
        assertEquals("Odaberite barem jedan izvor", ShadowToast.getTextOfLatestToast());
        // Even with a category chosen, an empty source set is refused on page 2.
        assertEquals(2, intro.viewPager.getCurrentItem());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void returningUserSkipsToTheFeed() throws Exception {
        // With region, sources and categories already stored, the intro finishes at launch and
        // forwards straight to MainActivity3.
        AppHost.returningUser("ba", "klix", "novosti");
        Activity intro = AppHost.launch().get();
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity3.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Idling after the click lets pager moves, toasts and started activities settle before the
     * caller asserts.
     */
    private static void next(IntroActivity intro) {
        intro.bottomButton.performClick();
        AppHost.idle();
    }

    /**
     * Switches carry their source or category key as view tag.
     */
    private static CompoundButton switchFor(View page, String key) {
        return (CompoundButton) page.findViewWithTag(key);
    }
}
