/*
 * Application object that holds process-wide state for all activities. onCreate starts the SDKs
 * (ads, Crashlytics, analytics, remote config, messaging, and notifications on Android O and
 * later) and creates the empty collections. setAds, setRegexes and setSources later fill those
 * collections from JSON, and getAd, getRegex and getSourceCategories answer lookups from them.
 * Engagement time is measured from startTime and saved when BaseActivity's static activity counter
 * reaches zero. Interstitial pacing and the rate-app prompt are tracked in plain fields.
 */
package com.calrodex.pepnews;

import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.NotificationHelper;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.models.pojo.Ad;
import com.calrodex.pepnews.models.pojo.NewsSource;
import com.calrodex.pepnews.models.pojo.Regex;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PepApp extends MultiDexApplication {

    public static final String TAG = PepApp.class.getSimpleName();

    /**
     * Null means no value has been set through setLoadAds yet, and shouldLoadAds then falls back
     * to the persisted setting.
     */
    public Boolean loadAds = null;
    public ArrayList<Ad> ads;
    /**
     * Counts interstitial opportunities within one engagement session; onStopped resets it when
     * the session ends.
     */
    public int interstitialCounter = 0;
    /**
     * Zero means no session is being timed; onStarted starts a new one only in that state.
     */
    public long startTime = 0;
    public boolean showRateApp;    //should show rate dialog

    public Map<String, String> regexes;
    public Map<String, ArrayList<String>> sourceCategories;

    public FirebaseAnalytics analytics;
    public FirebaseRemoteConfig remoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        //start current user (read info from db, if exists)
        initCurrentUser();

        //initialize ads
        initAds();

        //crashlytics
        enableCrashlytics();

        // firebase analytics for user events
        initAnalytics();

        // firebase remote config for app version
        initRemoteConfig();

        // firebase messaging
        initMessaging();

        // initialize notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotifications();
        }

        // Offered only while the persisted settings say the user has not rated the app.
        showRateApp = !SettingsManager.getInstance(this).getUserRatedApp();

        // The setters below fill these collections in place, so they must exist before any setter
        // runs.
        regexes = new HashMap<>();
        ads = new ArrayList<>();
        sourceCategories = new HashMap<>();

        //start timer for engagement tracking
        startTime = System.currentTimeMillis();

    }

    public final void enableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public final void initAnalytics() {
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    public final void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Create Remote Config Setting; developer mode is for development users only.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(User.getCurrentUser(this).isDevelopment())
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // Set default Remote Config parameter values.
        remoteConfig.setDefaults(R.xml.config_params);
    }

    // Fetch the token and subscribe to the messaging topics
    public final void initMessaging() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed token request is silently skipped, so any previously stored
                        // token stays.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String token = task.getResult().getToken();
                        SettingsManager.getInstance(getApplicationContext()).setToken(token);
                    }
                });
        FirebaseMessaging.getInstance().subscribeToTopic("topic_news_update_v2");
        FirebaseMessaging.getInstance().subscribeToTopic("news_push_notifications");
        // Subscribing or unsubscribing on every launch keeps the development topic in line with
        // the user's current flag.
        if(User.getCurrentUser(this).isDevelopment())
            FirebaseMessaging.getInstance().subscribeToTopic("news_dev_notifications");
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news_dev_notifications");

        // NOTIFICATIONS_OFF turns the digest topic off; any other value subscribes.
        if(SettingsManager.getInstance(this).getNotificationsSettings() != Constants.NOTIFICATIONS_OFF)
            FirebaseMessaging.getInstance().subscribeToTopic("news_digest_notifications");
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news_digest_notifications");
    }

    // Initialize the Mobile Ads SDK.
    public final void initAds(){
        MobileAds.initialize(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void initNotifications(){
        new NotificationHelper(this);
    }

    public final void initCurrentUser(){
        User.getCurrentUser(this);
    }

    /**
     * Returns the first ad in list order that is enabled and matches the user's locale region. If
     * the ad has both tags and categories, some news tag must be among the ad's tags and the news
     * category among its categories. If it has only tags or only categories, that one test
     * decides. With neither, it matches any news. For example, an ad with tags ["sport"] and
     * categories ["vesti"] matches news tagged ["sport","fudbal"] in "vesti". Null news or no
     * match gives null.
     */
    public Ad getAd(News news){
        if(ads != null && news!=null) {
            for (Ad ad : ads) {
                if (ad.showAd() && ad.getRegion().equals(SettingsManager.getInstance(this).getUserLocale())) {
                    if (!ad.getTag().isEmpty() && !ad.getCategory().isEmpty()) { //both
                        for (String tag : news.getTags()) { //if any of news tag is in ad tag and in category
                            if (ad.getTag().contains(tag) && ad.getCategory().contains(news.getCategory())) {
                                return ad; //show this ad
                            }
                        }
                    } else if (!ad.getTag().isEmpty()) { //just tag
                        for (String tag : news.getTags()) { //if any of news tag is in ad tag
                            if (ad.getTag().contains(tag)) {
                                return ad; //show this ad
                            }
                        }
                    } else if (!ad.getCategory().isEmpty()) { //just category
                        if (ad.getCategory().contains(news.getCategory())) { //news category is in ad category
                            return ad; //show this ad
                        }
                    } else {    //neither tag or category
                        return ad; //show this ad
                    }
                }
            }
        }
        return null;
    }

    public FirebaseAnalytics getFBAnalytics(){
        return analytics;
    }

    public FirebaseRemoteConfig getFBRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Returns the regex for the given source (domain name)
     * */
    public String getRegex(String source) {
        for(String key : regexes.keySet()){
            if(source.contains(key)){
                return regexes.get(key);
            }
        }
        return "";
    }

    /**
     * Returns the available categories for the given source (domain name)
     * */
    public ArrayList<String> getSourceCategories(String source) {
        // Returns the stored list itself, not a copy. A source with no entry gets a new empty list
        // that is not stored.
        ArrayList<String> categories = sourceCategories.get(source);
        if(categories == null){
            categories = new ArrayList<>();
        }
        // With two or more categories, "svi naslovi" is inserted at the front of the stored list.
        // The contains check stops repeated calls from adding it twice. Lists of zero or one
        // category are returned unchanged.
        if(categories.size()>1) {
            if(!categories.contains("svi naslovi"))
                categories.add(0,"svi naslovi");
        }
        return categories;
    }
    public void onStarted(){
        if(startTime==0) {
            //start timer for engagement tracking
            startTime = System.currentTimeMillis();
        }
    }
    public void onStopped(){
        // Runs after BaseActivity has decremented its counter, so 0 means no activity is visible.
        // The elapsed milliseconds since startTime are added to the persisted total, then the
        // timer and interstitial counter are reset for the next session.
        if(BaseActivity.activityCounter == 0) {
            long used = System.currentTimeMillis() - startTime;
            SettingsManager.getInstance(this).addTimeActive(used);
            startTime = 0;
            interstitialCounter = 0;
        }
    }
    public void setAds(String jsonAds){
        try {
            Type adListType = new TypeToken<List<Ad>>() {}.getType();
            // Parsed ads are appended to the list, so calling this twice adds the same ads again.
            // Malformed JSON is caught and recorded.
            ArrayList<Ad> adsList = new Gson().fromJson(jsonAds, adListType);
            if(adsList!=null)
                this.ads.addAll(adsList);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Stores the value both in settings and in the field, so shouldLoadAds uses it from then on
     * instead of the persisted fallback.
     */
    public void setLoadAds(boolean loadAds) {
        SettingsManager.getInstance(this).setLoadAds(loadAds);
        this.loadAds = loadAds;
    }

    /**
     * Set regexes for sources
     * jsonArray of this form:
     * [{"source":"b92.net", "regex":"<p>.*?</p>"},  ...]
     * */
    public void setRegexes(String jsonRegexes){
        try {
            Type regexListType = new TypeToken<List<Regex>>() {}.getType();
            ArrayList<Regex> regexList = new Gson().fromJson(jsonRegexes, regexListType);
            if(regexList!=null){
                for(Regex regex : regexList){
                    // Entries are keyed by source, so a later entry for the same source replaces
                    // the earlier regex.
                    this.regexes.put(regex.source, regex.regex);
                }
            } else {
                if(User.getCurrentUser(this).isDevelopment())
                    Toast.makeText(this, "regexes null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public void setShowRateApp(boolean showRateApp) {
        this.showRateApp = showRateApp;
    }

    /**
     * Set sources with categories
     * jsonArray of this form:
     * [{"source":"b92.net", "categories":["vesti"]},  ...]
     * */
    public void setSources(String jsonSources){
        try {
            Type sourceListType = new TypeToken<List<NewsSource>>() {}.getType();
            ArrayList<NewsSource> sourcesList = new Gson().fromJson(jsonSources, sourceListType);
            if(sourcesList!=null){
                for(NewsSource source : sourcesList){
                    // Replaces the category list for a source that is already present, and adds
                    // the rest alongside earlier entries.
                    sourceCategories.put(source.source, source.categories);
                }
            } else {
                if(User.getCurrentUser(this).isDevelopment())
                    Toast.makeText(this, "sources null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public boolean shouldLoadAds() {
        if(loadAds==null) //if not from firebase remote config, read from local settings
            return SettingsManager.getInstance(this).shouldLoadAds();
        return loadAds;
    }

    /**
     * An additive call increments the counter and returns true on every fifth call (5, 10, 15…)
     * when ads are allowed; the counter grows even when ads are off. A non-additive call
     * decrements it, never below 0, and always returns false.
     */
    public boolean shouldLoadInterstitial(boolean additive) {
        if(additive) {
            interstitialCounter ++;
            if(shouldLoadAds() && interstitialCounter % 5 == 0)
                return true;
        } else {
            interstitialCounter
                --;
            if(interstitialCounter<0) {
                interstitialCounter = 0;
            }
        }
        return false;
    }

    public boolean shouldShowRateApp() {
        return showRateApp;
    }

}
