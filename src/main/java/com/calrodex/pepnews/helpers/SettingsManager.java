/*
 * Keeps the app's settings and per-user lists in one private SharedPreferences file, with typed
 * getters and setters over fixed string keys. Reads go through prefs, and every write goes through
 * the single shared editor and is committed at once, so a value is on disk when the setter
 * returns. Saved articles, notifications, archive, read articles, sources, categories and search
 * suggestions are stored as string sets; writers change a copy and write it back, and several
 * remove the key before putting the new set. Sources and categories can be reset from
 * locale-specific resource arrays or trimmed to the ids those arrays still list. The id-list
 * getters join set entries into a comma-terminated string and pass it to Utils.getUrlIds.
 */
package com.calrodex.pepnews.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class SettingsManager {


    /**
     * Preference keys. Values already saved on devices are found only by these exact strings, so a
     * changed value leaves the old entry unread.
     */
    public static final String WIDGET_NEWS = "widget_news";
    public static final String WIDGET_AUTO_UPDATE = "widget_auto_update";
    public static final String SCREEN_UPDATE = "screen_update";
    public static final String NOTIFICATIONS = "notifications";
    public static final String LOAD_ADS = "load_ads";
    public static final String LOAD_IMAGES = "load_images";
    public static final String TOO_MANY_SOURCES_WARNING = "too_many_sources_warning";
    public static final String NOTIFICATIONS_SOUND = "notifications_sound";

    public static final String ADMIN_LAST_CHECK = "last_check";
    public static final String ADMIN_RUNNING_TIME = "running_time";
    public static final String ADMIN_TOTAL_USERS = "total_users";
    public static final String ADMIN_LAST_KNOWN_USER_ID = "last_known_user_id";
    public static final String ADMIN_ACTIVE_TODAY = "active_today";
    public static final String ADMIN_LATEST_VERSION = "latest_version";
    public static final String ADMIN_TOTAL_NEWS = "total_news";
    public static final String ADMIN_INVALID_NEWS = "invalid_news";
    public static final String ADMIN_TOTAL_NEWS_VISITS = "total_news_visits";
    public static final String ADMIN_NOTIFICATIONS_OFF = "notifications_off";

    public static final String USER_RATED_APP = "user_rated_app";

    public static final String UNIQUE_ID= "unique_id";
    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String FIRST_TIME_LAUNCH = "first_time_launch";
    public static final String CURRENT_VERSION = "current_version";
    public static final String MY_THEME = "my_theme";
    public static final String MY_NOTIFICATIONS = "my_notifications";
    public static final String MY_ARCHIVE = "my_history";
    public static final String MY_ARTICLES = "my_articles";
    public static final String MY_CATEGORIES = "my_categories";
    public static final String MY_SOURCES = "my_sources";
    public static final String SEARCH_SUGGESTIONS = "search_suggestions";
    public static final String TIME_ACTIVE = "time_active";
    public static final String LEVEL_ARTICLE_SPOTLIGHT = "article_sportlight";
    public static final String USER_LOCALE = "user_locale";
    public static final String READ_ARTICLES = "read_articles";
    public static final String CYRILLIC = "cyrillic";

    // Shared Preferences
    public Context context;
    /**
     * Created once in the constructor and shared by every method; each write calls commit, so
     * changes are written synchronously rather than batched.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    /**
     * Set by getInstance on its first call and reused after that.
     */
    public static SettingsManager instance;

    /**
     * Default search suggestions, used only while nothing is stored under SEARCH_SUGGESTIONS. It
     * is turned into a HashSet, so repeated words such as "pink" appear once and the order is
     * lost.
     */
    public static final String[] SUGGESTED = new String[]{"agrokor", "aguero", "arabija", "armada", "arsenal",
            "bajern", "balkan", "banjaluka", "barcelona", "basic", "bayern", "bbb", "besiktas", "bilic", "bjelica",
            "bogdan", "bogdanovic", "borac", "bosna", "boston", "brazil", "britanija", "brnabic", "buducnost",
            "carrillo", "cedevita", "celik", "cetinje", "cetinski", "chelsea", "cibona", "cilic", "coric", "covic",
            "cska", "cvijanovic", "dacic", "dalic", "danska", "delije", "derbi", "dimitrov", "dinamo", "djokovic",
            "djordjevic", "djukanovic", "djukic", "djuric", "dodig", "dodik", "dvornik", "dzeko", "dzumhur", "erdogan",
            "everton", "facebook", "fbih", "federer", "fifa", "francuska", "gatuzo", "goffin", "gojkovic", "gosk",
            "govedarica", "grbavica", "grcka", "grobari", "hajduk", "hamilton", "haradinaj", "horde", "hrvatska",
            "ibisevic", "ibrahimovic", "inter", "inzko", "iphone", "irak", "iran", "isil", "italija", "ivanic",
            "izetbegovic", "jankovic", "jelicic", "jokic", "jovanovic", "juventus", "katalonija", "kina", "kitarovic",
            "kopic", "kosovo", "krajinovic", "kramaric", "krstajic", "krsticic", "lalatovic", "lavrov", "lokomotiva",
            "london", "lovren", "luna", "makron", "maksimir", "malaga", "manchester", "mandzukic", "manijaci",
            "maradona", "maric", "markovic", "mercedes", "merkel", "messi", "mihajlovic", "milan", "milojevic",
            "mladic", "modric", "mostar", "moyes", "mugabe", "mundijal", "murinjo", "musa", "musemic", "muslin",
            "nadal", "napoli", "nato", "nedovic", "nemacka", "nikolic", "niksic", "njemacka", "nurkic", "obradovic",
            "olimpijakos", "osijek", "osim", "papa", "papac", "pariz", "partizan", "paspalj", "pehlivanovic", "pink",
            "pjaca", "pjanic", "plenkovic", "podgorica", "popovic", "portland", "prosinecki", "puigdemont", "putin",
            "radiosarajevo", "radoncic", "radonjic", "rakitic", "ramljak", "real", "rijeka", "roma", "ronaldo",
            "rudes", "rusija", "sarajevo", "saric", "sarovic", "savic", "setkic", "sibenik", "simic", "sirija",
            "siroki", "skelin", "skenderbeg", "slaven", "sloboda", "slovenija", "spartak", "split", "srbija", "srpska",
            "stankovica", "stefanovic", "stimac", "suker", "svilar", "tadic", "todoric", "torcida", "tottenham",
            "tramp", "trump", "turska", "uefa", "united", "vatreni", "venger", "vesic", "vijetnam", "vstv", "vucic",
            "vujosevic", "vukovar", "vulin", "zadar", "zaev", "zagreb", "zeljeznicar", "zimbabve", "zrinjski",
            "zvezda", "zvijezda", "zvizdic", "sandzak",

            "akta", "aljazeera", "atvbl", "avaz", "bhrt", "bljesak", "buka", "capital", "depo", "ekskluziva", "faktor", "filmofil",
            "fokus", "frontal", "ftv", "glassrpske", "haber", "hayat", "hercegovina", "klix", "n1info", "nezavisne", "oslobodjenje",
            "poskok", "rtrs", "saff", "scsport", "slobodnabosna", "sport1", "sportsport", "thebosniatimes",
            "tuzlanski", "vecernji", "zurnal",
            "cure", "tuzlainfo",

            "zenit","biznisinfo", "satro", "100posto", "24sata", "autonet", "autoportal", "autozona", "balkangadgets", "bug", "gloria",
            "hcl", "hrt", "ictbusiness", "jutarnji", "index", "inverzija", "narod", "pcchip", "slobodnadalmacija", "splitskidnevnik",
            "tabloid", "telegram", "tportal", "vidihr",
            "journal", "poslovnipuls", "she",

            "autoblog", "autoexclusive", "b92", "blic", "informer", "kurir", "mondo", "mozzartsport", "nacionalnaklasa", "netauto",
            "njuz", "noizz", "rts", "sandzaklive", "srbijadanas", "telegraf",
            "savrsena", "pink", "hotsport",

            "analitika", "antenam", "cdm", "akos", "bosonoga", "srpskacafe",

            "beta", "elle", "espreso", "insajder", "politika", "pravda", "sportske", "story", "svet", "tanjug",

            "express", "nacional"};

    /**
     * Opens the preferences file "com.calrodex.pepnews" in private mode and takes the one editor
     * that every setter uses.
     */
    public SettingsManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.calrodex.pepnews", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Lazily creates the shared instance; synchronized so two threads cannot both see null and
     * build two. Only the context from the first call is kept, and later contexts are ignored.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public boolean shouldUpdateScreen() {
        return prefs.getBoolean(SCREEN_UPDATE, true);
    }

    public boolean isWidgetAutoUpdateEnabled() {
        return prefs.getBoolean(WIDGET_AUTO_UPDATE, true);
    }

    public boolean shouldLoadAds() {
        return prefs.getBoolean(LOAD_ADS, false);
    }

    public boolean shouldLoadImages() {
        return prefs.getBoolean(LOAD_IMAGES, true);
    }

    public boolean isNotificationsSoundEnabled() {
        return prefs.getBoolean(NOTIFICATIONS_SOUND, false);
    }

    /**
     * Builds a fresh map holding every admin key. Missing values fall back to "n/a", except the
     * last check, which defaults to the current time in milliseconds, and the last known user id,
     * which defaults to "0". saveAdminInfo writes the same ten keys back.
     */
    public Map<String, String> getAdminInfo() {

        Map<String, String> adminInfo = new HashMap<>();

        String currentTime = String.valueOf(System.currentTimeMillis());
        adminInfo.put(ADMIN_LAST_CHECK, prefs.getString(ADMIN_LAST_CHECK, currentTime));
        adminInfo.put(ADMIN_RUNNING_TIME, prefs.getString(ADMIN_RUNNING_TIME, "n/a"));
        adminInfo.put(ADMIN_TOTAL_USERS, prefs.getString(ADMIN_TOTAL_USERS, "n/a"));
        adminInfo.put(ADMIN_LAST_KNOWN_USER_ID, prefs.getString(ADMIN_LAST_KNOWN_USER_ID, "0"));
        adminInfo.put(ADMIN_ACTIVE_TODAY, prefs.getString(ADMIN_ACTIVE_TODAY, "n/a"));
        adminInfo.put(ADMIN_LATEST_VERSION, prefs.getString(ADMIN_LATEST_VERSION, "n/a"));

        adminInfo.put(ADMIN_TOTAL_NEWS, prefs.getString(ADMIN_TOTAL_NEWS, "n/a"));
        adminInfo.put(ADMIN_INVALID_NEWS, prefs.getString(ADMIN_INVALID_NEWS, "n/a"));
        adminInfo.put(ADMIN_TOTAL_NEWS_VISITS, prefs.getString(ADMIN_TOTAL_NEWS_VISITS, "n/a"));

        adminInfo.put(ADMIN_NOTIFICATIONS_OFF, prefs.getString(ADMIN_NOTIFICATIONS_OFF, "n/a"));

        return adminInfo;
    }


    public void setLoadAds(boolean loadAds) {
        editor.putBoolean(LOAD_ADS, loadAds).commit();
    }

    public void setLoadImages(boolean loadImages) {
        editor.putBoolean(LOAD_IMAGES, loadImages).commit();
    }

    public void setUpdateScreen(boolean updateScreen) {
        editor.putBoolean(SCREEN_UPDATE, updateScreen).commit();
    }

    public void setWidgetAutoUpdate(boolean widgetAutoUpdate) {
        editor.putBoolean(WIDGET_AUTO_UPDATE, widgetAutoUpdate).commit();
    }

    public void setNotificationsSound(boolean notificationsSound) {
        editor.putBoolean(NOTIFICATIONS_SOUND, notificationsSound).commit();
    }

    public void setWidgetNewsType(int newsType) {
        editor.putInt(WIDGET_NEWS, newsType).commit();
    }

    public int getWidgetNewsType() {
        return prefs.getInt(WIDGET_NEWS, 0);
    }

    public void setNotificationsSettings(int notificationsSetting) {
        editor.putInt(NOTIFICATIONS, notificationsSetting).commit();
    }

    public int getNotificationsSettings() {
        // With nothing stored, Constants.NOTIFICATIONS_ALL is returned.
        return prefs.getInt(NOTIFICATIONS, Constants.NOTIFICATIONS_ALL);
    }

    public void setToken(String token) {
        editor.putString(FIREBASE_TOKEN, token).commit();
    }

    public String getToken() {
        // Returns an empty string, not null, when no token has been saved.
        return prefs.getString(FIREBASE_TOKEN, "");
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean(FIRST_TIME_LAUNCH, true);
    }

    /**
     * Clears the first-launch flag and records the running version in the same commit, so
     * getLastKnownVersion has a stored value to compare against afterwards.
     */
    public void setAppLaunched() {
        String currentVersion = AppInfo.getCurrentVersion(context);
        editor.putBoolean(FIRST_TIME_LAUNCH, false).putString(CURRENT_VERSION, currentVersion).commit();
    }

    /**
     * Before any version is stored, the current version is returned, so a fresh install reads as
     * if the last known version were the running one.
     */
    public String getLastKnownVersion() {
        String currentVersion = AppInfo.getCurrentVersion(context);
        return prefs.getString(CURRENT_VERSION, currentVersion);
    }

    public void setLastKnownVersion(String version) {
        editor.putString(CURRENT_VERSION, version).commit();
    }

    /**
     * Pushes the warning's next allowed time one week ahead: 1000 * 60 * 60 * 24 * 7 = 604,800,000
     * ms added to the current time.
     */
    public void setTooManySourcesWarning() {
        long week = 1000 * 60 * 60 * 24 * 7L;
        long warning = System.currentTimeMillis() + week;
        editor.putLong(TOO_MANY_SOURCES_WARNING, warning).commit();
    }

    /**
     * True only with more than 50 sources and the current time past the stored time. With no time
     * stored the default 0 is already past, so the warning shows as soon as the count passes 50.
     */
    public boolean shouldShowTooManySourcesWarning() {
        return getMySources().size() > 50
                && System.currentTimeMillis() > prefs.getLong(TOO_MANY_SOURCES_WARNING, 0);
    }

    public boolean getUserRatedApp() {
        return prefs.getBoolean(USER_RATED_APP, false);
    }

    public void setUserRatedApp(boolean userRatedApp) {
        editor.putBoolean(USER_RATED_APP, userRatedApp).commit();
    }

    /**
     * Created lazily on the first call: the first dash-separated group of a random UUID (8 hex
     * characters) is stored and then returned on every later call. clear keeps this id.
     */
    public String getUserUniqueId() {
        String uniqueId = prefs.getString(UNIQUE_ID, "");
        if (uniqueId.isEmpty()) {
            uniqueId = UUID.randomUUID().toString().split("-")[0];
            editor.putString(UNIQUE_ID, uniqueId).commit();
        }

        return uniqueId;
    }

    public void addTimeActive(long timeActive) {
        // For example, 30,000 stored plus 5,000 passed in gives 35,000.
        long totalTimeActive = timeActive + getTimeActive();
        editor.putLong(TIME_ACTIVE, totalTimeActive).commit();
    }

    public long getTimeActive() {
        return prefs.getLong(TIME_ACTIVE, 0);
    }

    public void setTheme(String themeName) {
        editor.putString(MY_THEME, themeName).commit();
    }

    /**
     * A stored or default "light_theme" is replaced by "dark_theme" when
     * DeviceInfo.isModernVersion() returns false, and that choice is saved, so later reads return
     * "dark_theme" directly.
     */
    public String getTheme() {
        String theme = prefs.getString(MY_THEME, "light_theme");
        if (theme.equals("light_theme")) {
            if (!DeviceInfo.isModernVersion()) {
                theme = "dark_theme";
                setTheme("dark_theme");
            }
        }
        return theme;
    }

    public void setUserLocale(String locale) {
        editor.putString(USER_LOCALE, locale).commit();
    }

    public String getUserLocale() {
        // Defaults to "yu" when no locale was set; resetMySources has no case for that value.
        return prefs.getString(USER_LOCALE, "yu");
    }

    public ArrayList<String> getSearchSuggestions() {
        // Falls back to the SUGGESTED words while the key is absent, so after
        // clearSearchSuggestions the defaults come back. The result is a new ArrayList, so callers
        // may change it.
        Set<String> values = prefs.getStringSet(SEARCH_SUGGESTIONS, new HashSet<>(Arrays.asList(SUGGESTED)));
        return new ArrayList<>(values);
    }

    public void addSearchSuggestion(String title) {

        ArrayList<String> current = new ArrayList<>(getSearchSuggestions());
        // From 50 entries on, one random entry is dropped before the add, which keeps the size
        // where it is: at 50, or at the size of the built-in list a store was seeded from.
        if (current.size() >= 50) {
            current.remove(new Random().nextInt(50));
        }

        if (!current.contains(title)) {
            current.add(title);
        }

        // The key is removed before the new set is put; both steps commit on their own.
        editor.remove(SEARCH_SUGGESTIONS).commit();

        editor.putStringSet(SEARCH_SUGGESTIONS, new HashSet<>(current)).commit();
    }

    public void clearSearchSuggestions() {
        editor.remove(SEARCH_SUGGESTIONS).commit();
    }

    public Set<String> getMyCategories() {
        // The returned set comes from SharedPreferences; callers change a copy, as the add and
        // save methods do.
        return prefs.getStringSet(MY_CATEGORIES, new HashSet<>());
    }

    public Set<String> getMySources() {
        return prefs.getStringSet(MY_SOURCES, new HashSet<>());
    }

    /**
     * The old set is removed and committed first, then the given set is put and committed.
     */
    public void updateMyCategories(Set<String> categories) {
        editor.remove(MY_CATEGORIES).commit();
        editor.putStringSet(MY_CATEGORIES, categories).commit();
    }

    public void updateMySources(Set<String> sources) {
        editor.remove(MY_SOURCES).commit();
        editor.putStringSet(MY_SOURCES, sources).commit();
    }

    public Set<String> getMyArticles() {
        return prefs.getStringSet(MY_ARTICLES, new HashSet<>());
    }

    /**
     * Replaces the whole saved-articles set: clearMyArticles commits the removal, then the given
     * set is written.
     */
    public void saveMyArticles(Set<String> list) {
        clearMyArticles();
        editor.putStringSet(MY_ARTICLES, list).commit();
    }

    public void saveArticle(Long articleId) {
        // A copy of the stored set is changed, as in addToNotifications; the stored one must not
        // be. saveMyArticles removes the key before putting the set.
        Set<String> current = new HashSet<>(getMyArticles());

        // The warning uses the count before the new id is added and does not stop the save. For
        // example, with 51 saved ids the message is formatted with "51" and the article is still
        // stored.
        if (current.size() > 50) {
            Toast.makeText(context, String.format(context.getString(R.string.message_save_article_warning),
                    String.valueOf(current.size())), Toast.LENGTH_LONG).show();
        }
        current.add(String.valueOf(articleId));
        saveMyArticles(current);
    }

    public void removeArticle(Long articleId) {
        Set<String> current = new HashSet<>(getMyArticles());

        // Ids are stored as their decimal strings, so the Long is turned into the same form to
        // match.
        current.remove(String.valueOf(articleId));
        saveMyArticles(current);
    }

    /**
     * Replaces the whole notifications set the same way saveMyArticles does.
     */
    public void saveNotifications(Set<String> list) {
        clearNotifications();
        editor.putStringSet(MY_NOTIFICATIONS, list).commit();
    }

    public void addToNotifications(Long articleId) {
        // A null id is ignored, so "null" is never stored as an entry.
        if (articleId == null) {
            return;
        }

        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> current = new HashSet<>(getNotifications());
        current.add(String.valueOf(articleId));
        editor.putStringSet(MY_NOTIFICATIONS, current).commit();
    }

    public Set<String> getNotifications() {
        return prefs.getStringSet(MY_NOTIFICATIONS, new HashSet<>());
    }

    /**
     * Joins every category with a trailing comma, for example {"3","7"} gives "3,7," in set order,
     * and returns what Utils.getUrlIds makes of that string. An empty set passes an empty string.
     */
    public String getMyCategoriesString() {
        Set<String> set = prefs.getStringSet(MY_CATEGORIES, new HashSet<>());
        StringBuilder builder = new StringBuilder();

        for (String item : set) {
            builder.append(String.format("%s,", item));
        }

        return Utils.getUrlIds(builder.toString());
    }

    public String getMySourcesString() {
        Set<String> set = prefs.getStringSet(MY_SOURCES, new HashSet<>());
        StringBuilder builder = new StringBuilder();

        for (String item : set) {
            builder.append(String.format("%s,", item));
        }

        return Utils.getUrlIds(builder.toString());
    }

    public String getMyArticlesStringIds() {
        Set<String> articles = getMyArticles();
        StringBuilder builder = new StringBuilder();

        for (String articleId : articles) {
            builder.append(String.format("%s,", articleId));
        }

        return Utils.getUrlIds(builder.toString());
    }

    /**
     * Builds the id string from stored notification ids: entries that do not parse as a long are
     * skipped with a printed stack trace, the rest are sorted largest first and cut to 100. For
     * example {"7","12","x"} gives [12, 7], joined as "12,7," before Utils.getUrlIds.
     */
    public String getNotificationsStringIds() {

        StringBuilder builder = new StringBuilder();

        List<Long> articleIds = new ArrayList<>();
        for (String articleId : getNotifications()) {
            try {
                articleIds.add(Long.parseLong(articleId));
            } catch (Exception nf) {
                nf.printStackTrace();
            }
        }

        Collections.sort(articleIds, Collections.reverseOrder());

        // subList is a view of the sorted list; it is only read in the loop below.
        if (articleIds.size() > 100) {
            articleIds = articleIds.subList(0, 100);
        }

        for (Long articleId : articleIds) {
            builder.append(String.format("%s,", articleId));
        }


        return Utils.getUrlIds(builder.toString());
    }

    public void clearMyArticles() {
        editor.remove(MY_ARTICLES).commit();
    }

    public void clearNotifications() {
        editor.remove(MY_NOTIFICATIONS).commit();
    }

    public void clearArchive() {
        editor.remove(MY_ARCHIVE).commit();
    }

    /**
     * Same flow as addToNotifications, under the archive key.
     */
    public void addToArchive(Long articleId) {
        if (articleId == null) {
            return;
        }
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> current = new HashSet<>(getArchive());
        current.add(String.valueOf(articleId));
        editor.putStringSet(MY_ARCHIVE, current).commit();
    }

    public Set<String> getArchive() {
        return prefs.getStringSet(MY_ARCHIVE, new HashSet<>());
    }

    /**
     * Same as getNotificationsStringIds but over the archive set: unparsable ids skipped, largest
     * 100 kept, joined with trailing commas.
     */
    public String getArchiveStringIds() {
        StringBuilder builder = new StringBuilder();

        List<Long> articleIds = new ArrayList<>();
        for (String articleId : getArchive()) {
            try {
                articleIds.add(Long.parseLong(articleId));
            } catch (Exception nf) {
                nf.printStackTrace();
            }
        }

        Collections.sort(articleIds, Collections.reverseOrder());

        if (articleIds.size() > 100) {
            articleIds = articleIds.subList(0, 100);
        }

        for (Long articleId : articleIds) {
            builder.append(String.format("%s,", articleId));
        }


        return Utils.getUrlIds(builder.toString());
    }

    /**
     * Keeps only the selected categories that still appear in R.array.all_categories_array and
     * writes that subset back. With none selected the stored set becomes empty.
     */
    public void cleanMyCategories() {
        Set<String> selectedCategories = getMyCategories();

        Set<String> allCategories = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.all_categories_array)));

        Set<String> correctCategories = new HashSet<>();
        for (String category : selectedCategories) {
            if (allCategories.contains(category)) {
                correctCategories.add(category);
            }
        }

        updateMyCategories(correctCategories);

    }

    /**
     * Valid sources are the union of the four region source arrays, plus R.array.disabled_sources
     * when the current user is in development mode. Selected sources outside that union are
     * dropped before the set is written back.
     */
    public void cleanMySources() {
        Set<String> selectedSources = getMySources();
        Set<String> allSources = new HashSet<>();

        allSources.addAll(Arrays.asList(context.getResources().getStringArray(R.array.ba_sources_array)));
        allSources.addAll(Arrays.asList(context.getResources().getStringArray(R.array.rs_sources_array)));
        allSources.addAll(Arrays.asList(context.getResources().getStringArray(R.array.hr_sources_array)));
        allSources.addAll(Arrays.asList(context.getResources().getStringArray(R.array.me_sources_array)));

        if (User.getCurrentUser(context).isDevelopment()) {
            allSources.addAll(Arrays.asList(context.getResources().getStringArray(R.array.disabled_sources)));
        }

        Set<String> correctSources = new HashSet<>();
        for (String source : selectedSources) {
            if (allSources.contains(source)) {
                correctSources.add(source);
            }
        }

        updateMySources(correctSources);
    }

    /**
     * Replaces the user's sources with the recommended array for the stored locale. Any other
     * locale, including the default "yu", matches no case, so an empty set is written.
     */
    public void resetMySources() {

        Set<String> recommended = new HashSet<>();

        String locale = getUserLocale();

        switch (locale) {
            case "ba":
                recommended.addAll(Arrays.asList(context.getResources().getStringArray(R.array.ba_recommended_sources_array)));
                break;

            case "rs":
                recommended.addAll(Arrays.asList(context.getResources().getStringArray(R.array.rs_recommended_sources_array)));
                break;

            case "hr":
                recommended.addAll(Arrays.asList(context.getResources().getStringArray(R.array.hr_recommended_sources_array)));
                break;

            case "me":
                recommended.addAll(Arrays.asList(context.getResources().getStringArray(R.array.me_recommended_sources_array)));
                break;
        }

        updateMySources(recommended);
    }

    public void setArticleSpotlightLevel(int level) {
        editor.putInt(LEVEL_ARTICLE_SPOTLIGHT, level).commit();
    }

    public int getArticleSpotlightLevel() {
        return prefs.getInt(LEVEL_ARTICLE_SPOTLIGHT, 0);
    }

    /**
     * Reads the unique id first (creating it if needed), then clears every key and puts the id
     * back in one commit, so the user keeps the same id after a reset.
     */
    public void clear() {
        String currentId = getUserUniqueId();
        editor.clear().putString(UNIQUE_ID, currentId).commit();
    }

    /**
     * Takes the id as a string, while the saved-article and notification methods take a Long.
     */
    public void updateReadArticles(String articleId) {
        Set<String> readArticles = new HashSet<>(getReadArticles());
        // Once the set grows past 1000 it is emptied and starts again with the new id. A copy of
        // the stored set is changed, and the key is removed first so the write takes effect.
        if (readArticles.size() > 1000) {
            readArticles.clear();
        }
        readArticles.add(articleId);
        editor.remove(READ_ARTICLES).commit();
        editor.putStringSet(READ_ARTICLES, readArticles).commit();
    }

    public Set<String> getReadArticles() {
        return prefs.getStringSet(READ_ARTICLES, new HashSet<>());
    }

    public boolean isCyrillicEnabled() {
        return prefs.getBoolean(CYRILLIC, false);
    }

    public void setCyrillicEnabled(boolean enabled) {
        editor.putBoolean(CYRILLIC, enabled).commit();
    }

    /**
     * All ten admin values go into one commit, so they are written together or not at all; it
     * mirrors the keys read by getAdminInfo.
     */
    public void saveAdminInfo(Map<String, String> adminInfo) {
        editor.putString(ADMIN_LAST_CHECK, adminInfo.get(ADMIN_LAST_CHECK))
                .putString(ADMIN_RUNNING_TIME, adminInfo.get(ADMIN_RUNNING_TIME))
                .putString(ADMIN_TOTAL_USERS, adminInfo.get(ADMIN_TOTAL_USERS))
                .putString(ADMIN_LAST_KNOWN_USER_ID, adminInfo.get(ADMIN_LAST_KNOWN_USER_ID))
                .putString(ADMIN_ACTIVE_TODAY, adminInfo.get(ADMIN_ACTIVE_TODAY))
                .putString(ADMIN_LATEST_VERSION, adminInfo.get(ADMIN_LATEST_VERSION))

                .putString(ADMIN_TOTAL_NEWS, adminInfo.get(ADMIN_TOTAL_NEWS))
                .putString(ADMIN_INVALID_NEWS, adminInfo.get(ADMIN_INVALID_NEWS))
                .putString(ADMIN_TOTAL_NEWS_VISITS, adminInfo.get(ADMIN_TOTAL_NEWS_VISITS))

                .putString(ADMIN_NOTIFICATIONS_OFF, adminInfo.get(ADMIN_NOTIFICATIONS_OFF))
                .commit();
    }
}
