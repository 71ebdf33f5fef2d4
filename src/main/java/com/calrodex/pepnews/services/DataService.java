/*
 * Performs the app's HTTP traffic: static helpers send GET and JSON POST or PUT requests and
 * download bitmaps, while onHandleIntent turns an intent's string extras into query parameters,
 * fetches a Data object for news or nightlife and returns it through a ResultReceiver. The static
 * region, uniqueId and admin fields are state shared by the helpers: onHandleIntent overwrites
 * them at its start, and getJson and postJson send them as headers, so calls made before any
 * intent is handled send whatever they hold, initially empty strings. The request helpers catch
 * all exceptions and return null instead of throwing, and the action helpers such as visit and
 * share ignore the reply.
 */
package com.calrodex.pepnews.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.JsonDateTypeAdapter;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.Data;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the requests it
 * makes run off the main thread.
 */
public class DataService extends IntentService {

    public static final String NAME = "com.calrodex.pepnews.DataService";
    public static final String RESULT_RECEIVER = "result_receiver";
    public static final String NEWS_DATA = "news_data";
    public static final String TAG = DataService.class.getSimpleName();
    /**
     * Parses Data responses in fetchNews and fetchNightlife; the methods below that create a plain
     * new Gson do not get its Date adapter.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDateTypeAdapter())
            .create();
    /**
     * Sent as the calrodex_region header; onHandleIntent sets it from the saved user locale.
     */
    public static String region = "";
    /**
     * Sent as the calrodex_user_id header; onHandleIntent sets it from the saved user id.
     */
    public static String uniqueId = "";
    /**
     * Holds the text "true" or "false" once onHandleIntent has run; it is sent as the Pep-Admin
     * header, and "true" also turns on logging of getJson responses.
     */
    public static String admin = "";

    public DataService() {
        super(NAME);
    }

    /**
     * Downloads and decodes an image with a 5 s connect and 10 s read timeout and no custom
     * headers; it returns null on any exception, and BitmapFactory itself returns null when the
     * bytes are not a decodable image.
     */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            URL urlC = new URL(url);
            connection = (HttpURLConnection) urlC.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Issues a GET carrying a browser User-Agent and the shared identity headers and returns the
     * whole body as one string, or null on any failure, such as a timeout or an HTTP error status
     * that makes getInputStream throw.
     */
    public static String getJson(String url) {

        if ("true".equals(admin)) {
            String.format("getJson() %s", url);
        }

        HttpURLConnection connection = null;
        try {
            URL urlC = new URL(url);
            connection = (HttpURLConnection) urlC.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_5) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.65 Safari/537.31");
            connection.setRequestProperty("Pep-Admin", admin);
            connection.setRequestProperty("calrodex_region", region);
            connection.setRequestProperty("calrodex_user_id", uniqueId);
            connection.setRequestProperty("calrodex_app", "com.calrodex.pepnews");

            InputStream input = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input, "UTF8"));

            String line;
            StringBuilder builder = new StringBuilder();
            // readLine drops the line breaks, so a body of the two lines "{" and "}" comes back as
            // "{}"; JSON needs no newlines between tokens, so parsing is unaffected.
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }

            input.close();
            in.close();

            String result = builder.toString();
            if ("true".equals(admin)) {
                Utils.printLogs(TAG, result);
            }

            return result;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Fetches a page through Jsoup and returns its HTML flattened onto one line, with indentation
     * set to zero and every newline removed. Failures return null and, unlike the other helpers,
     * are not reported to Crashlytics.
     */
    public static String getJsonJSoup(String url) {
        try {
            Connection connection = Jsoup.connect(url);
            if (connection == null) {
                return null;
            }
            Document document = connection.get();
            if (document == null) {
                return null;
            }
            document.outputSettings().indentAmount(0);
            String content = document.outerHtml().replace("\n", "");
            content = new String(content.getBytes("utf-8"), "utf-8");
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends data as a UTF-8 request body with the given method (POST or PUT in this class) and
     * returns the response text, or null if anything fails; a null data also ends in that catch.
     */
    public static String postJson(String url, String method, String data) {

        if ("true".equals(admin)) {
            String.format("postJson [%s]: %s", method, url);
            String.format("postJson [DATA]: %s", data);
        }

        HttpURLConnection connection = null;
        try {
            URL urlC = new URL(url);
            connection = (HttpURLConnection) urlC.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);

            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Pep-Admin", admin);
            connection.setRequestProperty("calrodex_region", region);
            connection.setRequestProperty("calrodex_user_id", uniqueId);
            connection.setRequestProperty("calrodex_app", "com.calrodex.pepnews");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            OutputStream output = connection.getOutputStream();
            DataOutputStream wr = new DataOutputStream(output);
            wr.write(data.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();
            output.close();

            //Get Response
            InputStream input = connection.getInputStream();
            // No charset is named here, so the reply is decoded with the platform default, whereas
            // getJson asks for UTF-8.
            BufferedReader rd = new BufferedReader(new InputStreamReader(input));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line is followed by a carriage return, so a one-line reply {"a":1} comes
                // back as {"a":1}\r; Gson treats the trailing character as whitespace when
                // updateUser parses it.
                response.append('\r');
            }
            rd.close();
            input.close();

            String jsonData = response.toString();

            if (admin.equals("true")) {
                String.format("postJson [response]: %s", jsonData);
            }

            return jsonData;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * force is formatted inside quotes, so the server receives a string rather than a boolean: id
     * 42 with force true gives {"id":"42","force":"true"}.
     */
    public static void sendNotification(String id, boolean force) {
        String url = "https://api.example/via/api/admin/v1/notification";
        String json = String.format("{\"id\":\"%s\",\"force\":\"%s\"}", id, force);
        postJson(url, "PUT", json);
    }

    public static void visit(String id, String userUniqueId) {
        String url = "https://api.example/via/api/v4/visit";
        // newsId is inserted without quotes, so id must already be a numeric literal: id "17"
        // yields {"newsId":17,"userUniqueId":"..."}.
        String json = String.format("{\"newsId\":%s,\"userUniqueId\":\"%s\"}", id, userUniqueId);
        postJson(url, "POST", json);
    }

    public static void share(String id, String userUniqueId) {
        String url = "https://api.example/via/api/v4/share";
        String json = String.format("{\"newsId\":%s,\"userUniqueId\":\"%s\"}", id, userUniqueId);
        postJson(url, "POST", json);
    }

    /**
     * As in visit, id is written unquoted and must be numeric.
     */
    public static void reportIssue(String id, String message) {
        String url = "https://api.example/via/api/v4/report";
        // the message is serialized by Gson so quotes and line breaks stay valid JSON
        String json = String.format("{\"id\":%s,\"message\":%s}", id, new Gson().toJson(message));
        postJson(url, "POST", json);
    }

    /**
     * Posts the user as JSON and, if the reply parses as a User, copies back only its latitude and
     * longitude into the same object; on a null reply or a parse error the object is left as it
     * was.
     */
    public static void updateUser(User user) {
        String url = "https://api.example/via/api/v4/user";
        String json = new Gson().toJson(user);
        String result = postJson(url, "POST", json);
        if (result != null) {
            try {
                User u = new Gson().fromJson(result, User.class);
                if (user != null && u != null) {
                    user.setLatitude(u.getLatitude());
                    user.setLongitude(u.getLongitude());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    public static void editNews(News news) {
        String url = "https://api.example/via/api/admin/v1/news";
        // Uses a plain Gson, so any Date fields are written in Gson's default form rather than
        // through JsonDateTypeAdapter.
        String json = new Gson().toJson(news);
        postJson(url, "PUT", json);
    }

    public static void editSource(String source, boolean engaged) {
        String url = "https://api.example/via/api/admin/v1/source";
        // engaged is sent as the quoted string "true" or "false", as in sendNotification.
        String json = String.format("{\"source\":\"%s\",\"engaged\":\"%s\"}", source, engaged);
        postJson(url, "PUT", json);
    }

    /**
     * Joins the fields into a query string that starts with "?" and joins later pairs with "&":
     * p=1 and t=recommended become ?p=1&t=recommended, in HashMap iteration order. Values are
     * appended as given, without URL encoding, and an empty map requests the bare endpoint.
     */
    public final Data fetchNews(Map<String, String> fields) {
        String parameter = "";

        for (String k : fields.keySet()) {
            parameter += String.format("%s%s=%s", parameter.isEmpty() ? "?" : "&", k, fields.get(k));
        }

        String url = String.format("%s%s", "https://api.example/via/api/v4/news", parameter);
        String json = getJson(url);
        try {
            // A null body from a failed request makes Gson return null, so callers can receive
            // null here; only malformed JSON yields an empty Data.
            return GSON.fromJson(json, Data.class);
        } catch (JsonSyntaxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return new Data();
        }
    }

    /**
     * Uses the same query building and error handling as fetchNews, against the nightlife
     * endpoint.
     */
    public final Data fetchNightlife(Map<String, String> fields) {
        String parameter = "";

        for (String k : fields.keySet()) {
            parameter += String.format("%s%s=%s", parameter.isEmpty() ? "?" : "&", k, fields.get(k));
        }

        String url = String.format("%s%s", "https://api.example/via/api/v4/nightlife", parameter);
        String json = getJson(url);
        try {
            return GSON.fromJson(json, Data.class);
        } catch (JsonSyntaxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return new Data();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onHandleIntent(Intent intent) {
        Map<String, String> fields = new HashMap<>();

        // The shared header fields are refreshed first so every request made while handling this
        // intent carries the current locale, user id and development flag.
        region = SettingsManager.getInstance(this).getUserLocale();
        uniqueId = SettingsManager.getInstance(this).getUserUniqueId();
        // Concatenation with an empty string turns the boolean into "true" or "false".
        admin = "" + User.getCurrentUser(this).isDevelopment();

        try {
            Bundle extras = new Bundle();
            ResultReceiver receiver = intent.getParcelableExtra(RESULT_RECEIVER);
            String action = intent.getAction();
            String page = intent.getStringExtra("p");
            String type = intent.getStringExtra("t");
            String category = intent.getStringExtra("c");
            String source = intent.getStringExtra("s");
            String ids = intent.getStringExtra("ids");
            String id = intent.getStringExtra("id");
            String interval = intent.getStringExtra("i");
            String query = intent.getStringExtra("q");
            String subcategory = intent.getStringExtra("sc");
            String videoType = intent.getStringExtra("vt");
            String imageType = intent.getStringExtra("it");
            String mediaType = intent.getStringExtra("mt");
            String adminType = intent.getStringExtra("at");
            String limit = intent.getStringExtra("l");

            // Only extras that are present become query parameters, each under the same key as its
            // extra.
            if (page != null) {
                fields.put("p", page);
            }
            if (type != null) {
                fields.put("t", type);
            }
            // A category containing this text is left out, so the request carries no category
            // filter.
            if (category != null && !category.contains("svi naslovi")) {
                fields.put("c", category);
            }
            if (source != null) {
                fields.put("s", source);
            }
            if (ids != null) {
                fields.put("ids", ids);
            }
            if (id != null) {
                fields.put("id", id);
            }
            if (interval != null) {
                fields.put("i", interval);
            }
            if (query != null) {
                fields.put("q", query);
            }
            if (subcategory != null) {
                fields.put("sc", subcategory);
            }
            if (videoType != null) {
                fields.put("vt", videoType);
            }
            if (imageType != null) {
                fields.put("it", imageType);
            }
            if (mediaType != null) {
                fields.put("mt", mediaType);
            }
            if (adminType != null) {
                fields.put("at", adminType);
            }
            if (limit != null) {
                fields.put("l", limit);
            }

            // With no receiver the intent only refreshes the shared fields and nothing is fetched.
            if (receiver != null) {
                // A null action throws inside this switch and is recorded by the catch below; an
                // unrecognised action sends nothing.
                switch (action) {
                    case "action_news":
                        // The stored Data may be null when the request failed, as fetchNews
                        // explains.
                        extras.putParcelable(NEWS_DATA, fetchNews(fields));
                        // The first page of the recommended type is reported as headlines; every
                        // other news request, including later recommended pages, is reported as
                        // regular news.
                        if ("recommended".equals(type) && "1".equals(page)) {
                            receiver.send(Constants.CODE_HEADLINES, extras);
                        } else {
                            receiver.send(Constants.CODE_NEWS, extras);
                        }
                        break;

                    case "action_nightlife":
                        extras.putParcelable(NEWS_DATA, fetchNightlife(fields));
                        receiver.send(Constants.CODE_NIGHTLIFE, extras);
                        break;

                    case "action_update_news":
                        // Performs the same fetch as action_news but is always answered with the
                        // update code, whatever the type and page.
                        extras.putParcelable(NEWS_DATA, fetchNews(fields));
                        receiver.send(Constants.CODE_UPDATE_NEWS, extras);
                        break;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
