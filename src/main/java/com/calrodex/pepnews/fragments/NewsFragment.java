/*
 * Renders one news item as a card with image, category strip, title and source-with-time, and
 * opens the full article when the card is tapped. newInstance stores the News in the arguments
 * bundle, onCreate reads it back into the news field and caches the application object, and
 * onCreateView, which runs after onCreate, builds the card from that field. The card stays
 * invisible until the image load reports success or failure, so the text never appears before the
 * image has settled.
 */
package com.calrodex.pepnews.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.PepApp;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.ArticleActivity;
import com.calrodex.pepnews.helpers.CyrillicLatinConverter;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;
import com.squareup.picasso.Callback;

public class NewsFragment extends Fragment {
    public static final String TAG = NewsFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the News and onCreate reads it back.
     */
    public static final String NEWS = "news";
    public News news;
    /**
     * Application object cast to PepApp; used here only to localise the category name.
     */
    public PepApp app;

    public NewsFragment() {
    }

    public static NewsFragment newInstance(News news) {
        NewsFragment fragment = new NewsFragment();

        Bundle args = new Bundle();
        args.putParcelable(NEWS, news);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            news = getArguments().getParcelable(NEWS);
        }

        // Casts the application context, so the app's Application class must be PepApp for this
        // line to succeed.
        app = (PepApp) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // Kept hidden until the image callback runs; when news is null no load or callback is set
        // up, so the view stays invisible.
        rootView.setVisibility(View.INVISIBLE);

        if (news != null) {
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view);
            Callback callBack = new Callback() {
                @Override
                public void onSuccess() {
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    // A failed load hides only the image area and still reveals the text.
                    imageView.setVisibility(View.INVISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                }
            };

            Utils.loadImageUrl(news.getImage(News.LARGE_IMAGE), imageView, false, callBack);

            String title = news.getTitle();
            String readableSource = news.getReadableSource();

            // Builds "source - time": for a source "Portal" the text is "Portal - " followed by
            // whatever Utils.formatTime returns for the date.
            String source = String.format("%s - %s", readableSource, Utils.formatTime(getActivity(), news.getDate()));
            String category = Utils.getCategoryLocale(app, news.getCategory());

            // Conversion runs after formatting, so the time text inside source is converted as
            // well, and before toUpperCase below, so the category is upper-cased in the chosen
            // script.
            if (SettingsManager.getInstance(getActivity()).isCyrillicEnabled()) {
                category = CyrillicLatinConverter.latinToCyrillic(category);
                title = CyrillicLatinConverter.latinToCyrillic(title);
                source = CyrillicLatinConverter.latinToCyrillic(source);
            }

            FrameLayout titleBackground = (FrameLayout) rootView.findViewById(R.id.title_background);
            // The strip colour is looked up from the raw category value, not from the localised or
            // converted text.
            titleBackground.setBackgroundColor(Utils.getCategoryColor(getActivity(), news.getCategory()));

            TextView textView = (TextView) rootView.findViewById(R.id.category_view);
            textView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
            textView.setText(category.toUpperCase());

            textView = (TextView) rootView.findViewById(R.id.title_view);
            textView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
            textView.setText(title);

            textView = (TextView) rootView.findViewById(R.id.source_and_time_view);
            textView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
            textView.setText(source);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), ArticleActivity.class);
                    // Passes the fragment's News under the "article_news" extra for
                    // ArticleActivity to read.
                    i.putExtra("article_news", getNews(NewsFragment.this));
                    startActivity(i);

                }
            });
        }

        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Static accessor the click listener uses to read the fragment's current news.
     */
    public static News getNews(NewsFragment f) {
        return f.news;
    }
}
