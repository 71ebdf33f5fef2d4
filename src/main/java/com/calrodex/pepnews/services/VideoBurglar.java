/*
 * Fetches a page in the background and searches it for a video stream link, then hands a link to
 * the Loader on the main thread: the video URL found, or the original page URL when the fetch or
 * the search yields nothing. execute needs the page URL and a regex whose group 1 holds the
 * candidate link.
 */
package com.calrodex.pepnews.services;

import android.os.AsyncTask;

import com.calrodex.pepnews.helpers.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoBurglar extends AsyncTask<String, Void, String> {

    public static final String TAG = VideoBurglar.class.getSimpleName();

    public String url;
    public String regex;

    public Loader loader;

    public VideoBurglar() { }

    public VideoBurglar(Loader loader) {
        this.loader = loader;
    }

    @Override
    public String doInBackground(String... params) {

        String body = null;

        try {
            url = params[0];
            regex = params[1];

            // With an empty regex the page is not fetched, so onPostExecute falls back to the page
            // URL.
            if (!Utils.isEmpty(regex))
                body = DataService.getJsonJSoup(url);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return body;
    }

    @Override
    public void onPostExecute(String htmlBody) {

        if (Utils.isEmpty(htmlBody)) {
            loader.load(url);
            return;
        }

        String link = "";
        String videoLink = "";

        try {
            Matcher matcher = Pattern.compile(regex).matcher(htmlBody);

            while (matcher.find()) {
                // Strips the backslashes of JSON-escaped slashes; the first match naming an mp4 or
                // m3u8 file wins.
                videoLink = matcher.group(1).replace("\\", "");

                if (videoLink.contains(".mp4") || videoLink.contains(".m3u8")) {
                    link = videoLink;
                    break;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        if (link.isEmpty()) {
            loader.load(url);
        } else {

            String linkBase = "";

            if (!link.startsWith("http:") && !link.startsWith("https:")) {
                if (link.startsWith("//")) {
                    linkBase = "https:";
                } else {
                    linkBase = "https://";
                }
            }

            String urlVideo = String.format("%s%s", linkBase, link);
                    // Backslashes were removed above, so the last replace catches unicode-escaped
                    // ampersands that lost theirs.
                    urlVideo = urlVideo.replace("&amp;", "&").replace("\\u0026", "&").replace("u0026", "&");

            loader.load(urlVideo);
        }
    }

    public interface Loader {
        void load(String link);
    }
}
