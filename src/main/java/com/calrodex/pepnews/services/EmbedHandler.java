/*
 * Fetches a page's HTML on a background thread through DataService.getJsonJSoup and, back on the
 * main thread, hands the URL and HTML to a Loader callback if the result is non-empty and lacks
 * "snippets not found".
 */
package com.calrodex.pepnews.services;

import android.os.AsyncTask;

import com.calrodex.pepnews.helpers.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EmbedHandler extends AsyncTask<String, Void, String> {

    public static final String TAG = EmbedHandler.class.getSimpleName();
    public Loader loader;
    public String url;

    public EmbedHandler() {

    }

    public EmbedHandler(Loader loader) {
        this.loader = loader;
    }

    @Override
    public String doInBackground(String... strings) {
        try {
            url = strings[0];
            return DataService.getJsonJSoup(url);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(String html) {
        // loader is called without a null check, so a handler built with the no-argument
        // constructor needs loader set before it finishes with usable HTML.
        if (!Utils.isEmpty(html) && !html.contains("snippets not found")) {
            loader.load(url, html);
        }
    }

    public interface Loader {
        void load(String url, String html);
    }
}
