package com.calrodex.pepnews.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrodex.pepnews.AppHost;
import com.calrodex.pepnews.PepTestRunner;
import com.calrodex.pepnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PepTestRunner.class)
public class ArticleActivityTest {

    @Test
    public void explore() throws Exception {
        AppHost.returningUser("ba", "depo", "showbiz");
        final MainActivity3 main = (MainActivity3) AppHost.follow(AppHost.launch().get()).get();
        AppHost.waitFor("the feed", () -> !main.newsData.getNewsList().isEmpty());
        System.out.println("FEED " + AppHost.visibleTexts(main.getWindow().getDecorView()));
        click(main, "Dino Merlin najavio novi album i turneju");
        final ArticleActivity article = (ArticleActivity) AppHost.follow(main).get();
        AppHost.waitFor("the article", () -> article.loader.getVisibility() != View.VISIBLE);
        Thread.sleep(2000);
        AppHost.idle();
        System.out.println("ARTICLE " + AppHost.visibleTexts(article.getWindow().getDecorView()));
        System.out.println("ARTICLE children " + article.newsArticleLayout.getChildCount());
    }

    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view.getId() != R.id.card_view) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
