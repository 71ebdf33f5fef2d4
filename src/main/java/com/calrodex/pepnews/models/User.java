/*
 * Gathers the current device user's profile, preferences and request headers into one shared
 * instance, built on first use from SettingsManager, AppInfo and DeviceInfo. The constructor
 * copies and sorts the chosen sources and categories and builds a header map exposed through
 * getHeaders. It also tags Crashlytics reports with the unique id. update and report hand work to
 * DataService on new background threads. The object can also travel between components as a
 * Parcelable.
 */
package com.calrodex.pepnews.models;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrodex.pepnews.helpers.AppInfo;
import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.services.DataService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User implements Parcelable {

    public static final String TAG = User.class.getSimpleName();
    /**
     * Shared instance set by getCurrentUser; it stays null until the first call.
     */
    public static User instance;
    public String uniqueId;
    public String locale;
    public String appVersion;
    public int appVersionCode;
    public String phoneModel;
    public String phoneSdk;
    public List<String> userSources;
    public List<String> userCategories;
    public String userTheme;
    public String fbToken;
    public Boolean notifications;
    public Boolean screenUpdate;
    public Boolean cyrillic;
    public int savedCount;
    public long timeActive;
    /**
     * transient affects only Java serialization. The Parcel code does not write this field.
     */
    public transient boolean development;
    public double latitude;
    public double longitude;
    public Location mLocation;
    /**
     * Built in the Context constructor. The Parcel constructor leaves it null, and setLocale needs
     * it to exist.
     */
    public Map<String, String> headers;

    public User() {
    }

    public User(Context context){

        uniqueId = SettingsManager.getInstance(context).getUserUniqueId();
        locale = SettingsManager.getInstance(context).getUserLocale();
        appVersion = AppInfo.getCurrentVersion(context);
        appVersionCode = AppInfo.getCurrentVersionCode(context);
        phoneModel = DeviceInfo.PhoneInfo.getModel();
        phoneSdk = DeviceInfo.PhoneInfo.getSdk();
        // Copies into new ArrayLists, so the sort below changes only these copies.
        userSources = new ArrayList<>(SettingsManager.getInstance(context).getMySources());
        userCategories = new ArrayList<>(SettingsManager.getInstance(context).getMyCategories());
        userTheme = SettingsManager.getInstance(context).getTheme();
        fbToken = SettingsManager.getInstance(context).getToken();
        // True for any notifications setting other than Constants.NOTIFICATIONS_OFF.
        notifications = SettingsManager.getInstance(context).getNotificationsSettings() != Constants.NOTIFICATIONS_OFF;
        screenUpdate = SettingsManager.getInstance(context).shouldUpdateScreen();
        cyrillic = SettingsManager.getInstance(context).isCyrillicEnabled();
        // Stores only the number of saved articles, as it was at construction time.
        savedCount = SettingsManager.getInstance(context).getMyArticles().size();
        timeActive = SettingsManager.getInstance(context).getTimeActive();

        Collections.sort(userSources);
        Collections.sort(userCategories);

        headers = new HashMap<>();
        // isDevelopment always returns false, so this header is the string false.
        headers.put("Pep-Admin", String.valueOf(isDevelopment()));
        headers.put("calrodex_app", "com.calrodex.pepnews");
        // The integer version code becomes its decimal text, so code 42 gives "42".
        headers.put("calrodex_app_version", String.valueOf(appVersionCode));
        headers.put("calrodex_region", locale);
        headers.put("calrodex_user_id", uniqueId);

        // Tags later Crashlytics reports with the same id that the calrodex_user_id header
        // carries.
        FirebaseCrashlytics.getInstance().setUserId(uniqueId);
    }

    public static User getCurrentUser(Context context){

        // Built once from the first context passed. Later calls return the same object and ignore
        // their context argument, so settings changed afterwards reach it only through the
        // setters.
        if(instance == null){
            instance = new User(context);
        }
        return instance;
    }

    public void update(){

        final User user = this;

        // Runs on a new thread that waits five seconds and then sends this user through
        // DataService.updateUser. If the sleep is interrupted, the exception is recorded in
        // Crashlytics and the update still goes ahead.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                DataService.updateUser(user);
            }
        }).start();
    }

    public static void report(String title, String comment){

        // Sends the report from a new thread, so the caller does not wait on
        // DataService.reportIssue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataService.reportIssue(title, comment);
            }
        }).start();
    }

    public boolean isDevelopment(){

        return false;
    }

    public void setUserSources(Set<String> sources){

        // Copies the set into a new list in the set's own iteration order. Unlike the constructor,
        // this does no sorting.
        userSources = new ArrayList<>(sources);
    }

    public void setUserCategories(Set<String> categories){

        userCategories = new ArrayList<>(categories);
    }

    public Map<String,String> getHeaders(){

        return headers;
    }

    public void setLatitude(double lat){

        latitude = lat;
    }

    public void setLongitude(double lng){

        longitude = lng;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Location getLocation() {
        // Builds the Location once, and only when both coordinates are non-zero; until then null
        // is returned. Later setLatitude or setLongitude calls do not change a Location that is
        // already built.
        if(mLocation == null && latitude != 0 && longitude != 0){
            mLocation = new Location(LocationManager.NETWORK_PROVIDER);
            mLocation.setLatitude(latitude);
            mLocation.setLongitude(longitude);
        }
        return mLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the exact order User(Parcel) reads them. headers and development
        // are not part of the parcel.
        dest.writeString(this.uniqueId);
        dest.writeString(this.phoneModel);
        dest.writeString(this.phoneSdk);
        dest.writeString(this.appVersion);
        dest.writeInt(this.appVersionCode);
        dest.writeStringList(this.userSources);
        dest.writeStringList(this.userCategories);
        dest.writeString(this.userTheme);
        dest.writeString(this.fbToken);
        dest.writeValue(this.notifications);
        dest.writeValue(this.screenUpdate);
        dest.writeValue(this.cyrillic);
        dest.writeString(this.locale);
        dest.writeInt(this.savedCount);
        dest.writeLong(this.timeActive);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeParcelable(this.mLocation, flags);
    }

    public User(Parcel in) {
        this.uniqueId = in.readString();
        this.phoneModel = in.readString();
        this.phoneSdk = in.readString();
        this.appVersion = in.readString();
        this.appVersionCode = in.readInt();
        this.userSources = in.createStringArrayList();
        this.userCategories = in.createStringArrayList();
        this.userTheme = in.readString();
        this.fbToken = in.readString();
        this.notifications = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.screenUpdate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.cyrillic = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.locale = in.readString();
        this.savedCount = in.readInt();
        this.timeActive = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        // Reads back the Location written by writeParcelable, which may be null.
        this.mLocation = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Keeps the calrodex_region header in step with the locale field. The headers map must already
     * exist.
     */
    public void setLocale(String locale) {
        this.locale = locale;
        headers.put("calrodex_region", locale);
    }
}
