/*
 * Shared constant values: time spans in milliseconds, notification mode codes, view and theme
 * keys, Firebase keys and event names, intent extra keys, server endpoint URLs, request header and
 * query parameter names, and media markers. The class holds only public static final fields. Most
 * are compile-time constants, which javac copies into every class that reads them, so any class
 * using a changed value must be recompiled.
 */
package com.calrodex.pepnews.helpers;

public class Constants {
    /**
     * Because this is a constant true, code guarded by a test that it is false compiles but never
     * runs. Switching paths means changing this value and rebuilding.
     */
    public static final boolean USE_RETROFIT = true;
    public static final String TEXT_DECODING_UTF8 = "utf-8";
    public static final String TEXT_TYPE = "text/plain";
    public static final String HTML_TYPE = "text/html";
    public static final int SMALL_SCREEN_WIDTH = 345;
    public static final int NORMAL_SCREEN_WIDTH = 375;
    public static final int TABLET_SCREEN_WIDTH = 600;
    /**
     * No operand is long, so this is computed in int arithmetic: 24*60*60*1000 = 86,400,000, which
     * fits in an int before widening to long. A span of about 25 days or more written this way
     * would overflow first.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * Unlike ONE_DAY these are boxed Long objects, so they are not compile-time constants and
     * can't be used as case labels. The L suffix makes the product long, for example 240 * 60 *
     * 1000L = 14,400,000 ms.
     */
    public static final Long ONE_MINUTE = 60 * 1000L;
    public static final Long FIVE_MINUTES = 300 * 1000L;
    public static final Long TEN_MINUTES = 600 * 1000L;
    public static final Long FOUR_HOURS = 240 * 60 * 1000L;
    /**
     * Four distinct codes, 901 to 904, for the notification modes. A new mode needs a number not
     * already taken here.
     */
    public static final int NOTIFICATIONS_OFF = 901;
    public static final int NOTIFICATIONS_ALL = 902;
    public static final int NOTIFICATIONS_SELECTIVE = 903;
    public static final int NOTIFICATIONS_FORCE = 904;
    /**
     * These are string keys for the layout and theme choices. The value, not the field name, is
     * what gets compared, so renaming a field changes nothing while changing a value changes what
     * matches.
     */
    public static final String GRID_VIEW = "grid_view";
    public static final String LIST_VIEW = "list_view";
    public static final String IMAGE_VIEW = "image_view";
    public static final String DARK_THEME = "dark_theme";
    public static final String LIGHT_THEME = "light_theme";
    /**
     * These are markers, not full URLs. YOUTUBE includes a domain suffix while the others are bare
     * names, so they match different amounts of a link.
     */
    public static final String FACEBOOK = "facebook";
    public static final String YOUTUBE = "youtube.com";
    public static final String INSTAGRAM = "instagram";
    public static final String STREAMABLE = "streamable";
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_SELECTED = "selected";
    public static final String TYPE_DISTINCT = "distinct";
    public static final String TYPE_RECOMMENDED = "recommended";
    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_HOT = "hot";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_NIGHTLIFE = "nightlife";
    public static final String TYPE_RELATED = "related";
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_ADMIN = "admin";
    public static final String TYPE_VIDEO = "video";

    // firebase
    public static final String FIREBASE_DEV_NOTIFICATIONS = "news_dev_notifications";
    /**
     * The first four values are notification-related names and the FIREBASE_CONFIG_* values are
     * config keys. Each value is matched as an exact, case-sensitive string, so changing it breaks
     * the link to whatever uses that key.
     */
    public static final String FIREBASE_DIGEST_NOTIFICATIONS = "news_digest_notifications";
    public static final String FIREBASE_PUSH_NOTIFICATIONS = "news_push_notifications";
    public static final String FIREBASE_NOTIFICATION_FOR_NEWS_UPDATE_V2 = "topic_news_update_v2";

    public static final String FIREBASE_CONFIG_LOAD_ADS = "load_ads";
    public static final String FIREBASE_CONFIG_APP_VERSION = "app_version";
    public static final String FIREBASE_CONFIG_CHECK_VERSION = "check_version";
    public static final String FIREBASE_CONFIG_SCREEN_MESSAGE = "screen_message";
    public static final String FIREBASE_CONFIG_SOURCES_JSON = "sources_json";
    public static final String FIREBASE_CONFIG_ADS_JSON = "ads_json";
    public static final String FIREBASE_CONFIG_REGEXES_JSON = "regexes_json";

    // firebase news actions
    public static final String FIREBASE_ACTION_DELETE_SEARCH_SUGGESTIONS = "delete_search_suggestions";

    public static final String FIREBASE_ACTION_DELETE_ALL_ARCHIVE = "delete_all_archive";
    public static final String FIREBASE_ACTION_DELETE_SAVED_ARTICLES = "delete_saved_articles";

    /**
     * These are event names written in lowercase with underscores. Two fields with the same value
     * could not be told apart wherever they are used.
     */
    public static final String FIREBASE_ACTION_APPEND_NEWS_LIST = "append_news_list";
    public static final String FIREBASE_ACTION_APPEND_NEWS_LIST_CLOSE = "append_news_list_close";
    public static final String FIREBASE_ACTION_INTRO_ACTIVITY = "intro_activity";
    public static final String FIREBASE_ACTION_MAGAZINE_ACTIVITY = "magazine_activity";
    public static final String FIREBASE_ACTION_SETTINGS_ACTIVITY = "settings_activity";
    public static final String FIREBASE_ACTION_ARTICLE_ACTIVITY = "article_activity";
    public static final String FIREBASE_ACTION_VIDEO_ACTIVITY = "video_activity";
    public static final String FIREBASE_ACTION_GALLERY_ACTIVITY = "gallery_activity";
    public static final String FIREBASE_ACTION_WEBVIEW_ACTIVITY = "webview_activity";
    public static final String FIREBASE_ACTION_EMBED_ACTIVITY = "embed_activity";
    public static final String FIREBASE_ACTION_ARTICLE_FROM_ARTICLE = "article_from_article";
    public static final String FIREBASE_ACTION_ARTICLE_FROM_VIDEO = "article_from_video";
    public static final String FIREBASE_ACTION_WEBVIEW_FROM_VIDEO = "webview_from_video";

    public static final String FIREBASE_ACTION_SETTINGS_LANGUAGE = "settings_language";
    public static final String FIREBASE_ACTION_SETTINGS_NOTIFICATIONS = "settings_notifications";
    public static final String FIREBASE_ACTION_SETTINGS_SOURCES = "settings_sources";
    public static final String FIREBASE_ACTION_SETTINGS_CATEGORIES = "settings_categories";
    public static final String FIREBASE_ACTION_CONTACT_US = "contact_us";
    public static final String FIREBASE_ACTION_REPORT_ISSUE = "report_issue";
    public static final String FIREBASE_ACTION_CHECK_VERSION_MANUALLY = "check_version_manually";
    public static final String FIREBASE_ACTION_RATE_APP = "rate_app";
    public static final String FIREBASE_ACTION_REFER_APP = "refer_app";
    public static final String FIREBASE_ACTION_ABOUT_US = "about_us";
    public static final String FIREBASE_ACTION_SHARE_NEWS = "share_news";
    public static final String FIREBASE_ACTION_SHARE_PHOTO = "share_photo";
    public static final String FIREBASE_ACTION_SHARE_VIDEO = "share_video";
    public static final String FIREBASE_ACTION_SHARE_FACEBOOK = "share_facebook";
    public static final String FIREBASE_ACTION_OPEN_IN_BROWSER_NEWS = "open_in_browser_news";
    public static final String FIREBASE_ACTION_OPEN_IN_BROWSER_VIDEO = "open_in_browser_video";
    public static final String FIREBASE_ACTION_ADVERT = "advert";
    public static final String FIREBASE_ACTION_CLOSE_AD = "close_ad";

    /**
     * Keys for Extra Intent object
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_PARAM = "extra_param";

    /**
     * Google Play Store links
     */
    public static final String PLAY_STORE_ANDROID_URL = "market://details?id=com.calrodex.pepnews";
    /**
     * The market-scheme form opens the store app on Android. This https form is the web page for
     * the same package id, for use where no app handles the first.
     */
    public static final String PLAY_STORE_HTTP_URL = "https://play.google.com/store/apps/details?id=com.calrodex.pepnews";

    /**
     * PepNews base urls
     */
    public static final String BASE_URL_OLD = "https://news-legacy.example";
    /**
     * Every endpoint below is built from BASE_URL; none uses BASE_URL_OLD.
     */
    public static final String BASE_URL = "https://newsapp.example";

    /**
     * Kanu urls
     */
    @Deprecated
    public static final String KANU_API_V3 = BASE_URL + "/via/api/v3/";
    /**
     * It ends with a slash so that relative paths can be appended. The admin endpoints further
     * down spell out the same path text instead of reusing this field.
     */
    public static final String KANU_API_ADMIN = BASE_URL + "/via/api/admin/v1/";

    /**
     * For news, nightlife and admin news
     */
    public static final int CODE_NEWS = 1000;
    /**
     * These are the request codes for news, headlines, update news and nightlife. Each must stay
     * unique among the codes used together.
     */
    public static final int CODE_HEADLINES = 1001;
    public static final int CODE_UPDATE_NEWS = 1002;
    public static final int CODE_NIGHTLIFE = 1010;

    public static final String ACTION_NEWS = "action_news";
    public static final String ACTION_UPDATE_NEWS = "action_update_news";
    public static final String ACTION_NIGHTLIFE = "action_nightlife";

    public static final String START_THREADS = BASE_URL + "/api/start";
    public static final String HEADER_APP = "calrodex_app";
    public static final String HEADER_APP_VERSION = "calrodex_app_version";
    public static final String HEADER_REGION = "calrodex_region";
    public static final String HEADER_USER_ID = "calrodex_user_id";
    /**
     * HTTP method tokens are case-sensitive, so these must stay uppercase.
     */
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_DELETE = "DELETE";

    /**
     * API urls
     */
    public static final String KANU_API_V4 = BASE_URL + "/via/api/v4/";
    /**
     * These repeat the full path text instead of building on KANU_API_V4, so changing KANU_API_V4
     * does not move NEWS, NIGHTLIFE, VISIT, USER, SHARE or REPORT. SOURCE, INFO, SEND_NOTIFICATION
     * and EDIT_NEWS likewise repeat the KANU_API_ADMIN path.
     */
    public static final String NEWS = BASE_URL + "/via/api/v4/news";
    public static final String NIGHTLIFE = BASE_URL + "/via/api/v4/nightlife";
    public static final String VISIT = BASE_URL + "/via/api/v4/visit";
    public static final String SOURCE = BASE_URL + "/via/api/admin/v1/source";
    public static final String INFO = BASE_URL + "/via/api/admin/v1/info";
    public static final String USER = BASE_URL + "/via/api/v4/user";
    public static final String SHARE = BASE_URL + "/via/api/v4/share";
    public static final String REPORT = BASE_URL + "/via/api/v4/report";
    public static final String SEND_NOTIFICATION = BASE_URL + "/via/api/admin/v1/notification";
    public static final String EDIT_NEWS = BASE_URL + "/via/api/admin/v1/news";

    /**
     * Dailymotion
     */
    public static final String DAILYMOTION = "dailymotion";
    public static final String DAILYMOTION_VIDEO = "H264-512x384";

    /**
     * These are substrings that identify media sources and formats. The file extensions keep their
     * leading dot, so a suffix check matches only a whole extension.
     */
    public static final String FACEBOOK_VIDEO = "fbcdn.net";
    public static final String MP4_FILE = ".mp4";
    public static final String M3U8_FILE = ".m3u8";

    public static final String VIMEO = "vimeo";

    public static final String LOCALE_SERBIAN = "rs";
    public static final String LOCALE_MONTENEGRO = "me";
    public static final String LOCALE_CROATIAN = "hr";
    public static final String LOCALE_BOSNIAN = "ba";
    public static final String LOCALE_EXYU = "yu";

    /**
     * These are query parameter names of one to three letters. TYPE here is the key "t", not one
     * of the TYPE_* values above.
     */
    public static final String TYPE = "t";
    public static final String PAGE = "p";
    public static final String QUERY = "q";
    public static final String HASH = "h";
    public static final String INTERVAL = "i";
    public static final String IDS = "ids";
    public static final String ID = "id";
    public static final String VIDEO_TYPE = "vt";
    public static final String IMAGE_TYPE = "it";
    public static final String MEDIA_TYPE = "mt";
    public static final String LIMIT = "l";
    public static final String CATEGORIES = "c";
    public static final String SOURCES = "s";
    public static final String SUBCATEGORY = "sc";
    public static final String DATA_TYPE = "dt";
    public static final String ADMIN_TYPE = "at";
    /**
     * Both deprecated fields are built on the deprecated KANU_API_V3.
     */
    @Deprecated
    public static final String ADMIN_NEWS = KANU_API_V3 + "admin";
    @Deprecated
    public static final String VIDEO = KANU_API_V3 + "video";
    /**
     * The annotation only silences an IDE visibility inspection and changes nothing at runtime.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_ADMIN = "Pep-Admin";
}
