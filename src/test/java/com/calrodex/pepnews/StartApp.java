package com.calrodex.pepnews;

import android.app.Activity;

import com.calrodex.pepnews.activities.MainActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the app as a phone would, prints what the screen shows
 * and writes a screenshot. -Dcase=first (default) starts with fresh settings; -Dcase=returning
 * with a stored region, sources and categories, so the feed loads from the stand-in server.
 */
@RunWith(PepTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String startCase = System.getProperty("case", "first");
        if ("returning".equals(startCase)) {
            AppHost.returningUser("ba", "klix,avaz,n1info,radiosarajevo", "novosti,sport,biznis");
        }
        Activity screen = AppHost.launch().get();
        if ("returning".equals(startCase)) {
            final MainActivity3 main = (MainActivity3) AppHost.follow(screen).get();
            AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty() || main.errorView.getVisibility() == android.view.View.VISIBLE);
            screen = main;
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + startCase + ") shows:");
        for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File png = AppHost.screenshot(screen, new File("target/screens/" + startCase + ".png"));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
