/*
 * Checks the Data and News models directly. Data must survive a round trip through a Parcel with
 * both of its lists, and clear must work even after the headlines were set to null. News equality
 * and hashing depend on the id alone, and the article text is split on a separator into parts, the
 * first of which is the description.
 */
package com.calrodex.pepnews.models;

import android.os.Parcel;

import com.calrodex.pepnews.PepTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(PepTestRunner.class)
public class ModelsTest {

    @Test
    public void dataKeepsItsHeadlinesThroughAParcelAndClearsWithoutThem() {
        Data data = new Data();
        data.getHeadlines().add(news(1L, "Naslov"));
        data.getNewsList().add(news(2L, "Vijest"));

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The read position must be rewound to the start, or createFromParcel would begin reading
        // at the end of what was written.
        parcel.setDataPosition(0);
        Data copy = Data.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Arrays.asList(news(1L, "Naslov")), copy.getHeadlines());
        assertEquals(Arrays.asList(news(2L, "Vijest")), copy.getNewsList());

        // Even after headlines is set to null, clear leaves getHeadlines returning an empty list
        // rather than null.
        copy.setHeadlines(null);
        copy.clear();
        assertTrue(copy.getHeadlines().isEmpty() && copy.getNewsList().isEmpty());
    }

    @Test
    public void newsIsOneItemPerIdAndKeepsTheTextAfterALeadingSeparator() {
        // two items whose text was reset for an edit: same (empty) title, different ids
        News first = news(1L, "");
        News second = news(2L, "");
        // Same empty title but different ids: the two are unequal, and a HashSet keeps both.
        assertNotEquals(first, second);
        assertEquals(2, new HashSet<>(Arrays.asList(first, second)).size());
        News edited = news(1L, "Novi naslov");
        // A different title with the same id is still equal and has the same hash, because the id
        // decides both.
        assertEquals(first, edited);
        assertEquals(first.hashCode(), edited.hashCode());

        News article = news(3L, "Članak");
        // The text starts with the separator, so the empty piece before it is dropped and the
        // description is the first real part.
        article.article = "[::]Prvi dio.[::]Drugi dio.";
        assertEquals(Arrays.asList("Prvi dio.", "Drugi dio."), article.getArticleParts());
        assertEquals("Prvi dio.", article.getDescription());
        article.article = "";
        // An empty article yields an empty list of parts.
        assertEquals(new ArrayList<String>(), article.getArticleParts());
    }

    private static News news(Long id, String title) {
        News news = new News();
        news.id = id;
        news.title = title;
        return news;
    }
}
