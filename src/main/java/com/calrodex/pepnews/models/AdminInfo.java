/*
 * Carries a snapshot of admin statistics (an update flag, counts of users, news and visits, and
 * log lines), together with one SourceInfo record per news source. It moves between Android
 * components as a Parcelable. Both classes write their fields in a fixed order in writeToParcel
 * and read them back in exactly that order in their Parcel constructors. The outer class nests the
 * SourceInfo list through writeTypedList and SourceInfo.CREATOR. Code that holds a list of
 * SourceInfo can look one up by name with findByName.
 */
package com.calrodex.pepnews.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AdminInfo implements Parcelable {

    public Boolean updateOn;
    public Integer runningTime;
    public Integer totalUsers;
    public Integer lastUserId;
    public Integer activeToday;
    public Integer latestUpdate;
    public Integer notificationsOn;
    public Long totalNews;
    public Long invalidNews;
    public Long totalVisits;
    public ArrayList<String> logger;
    public ArrayList<SourceInfo> settingsInfo;

    /**
     * Per-source record. engaged travels as a single byte, and the boxed numbers go through
     * writeValue, so null counters survive a parcel round trip.
     */
    public static class SourceInfo implements Parcelable{
        public boolean engaged;
        public String sourceName;
        public Long triggerTime;
        public Integer triggerAvgTime;
        public Long newsCount;
        public String newsAvgDailyCount;
        public String newsAvgHourlyCount;
        public String initialNewsAvgCount;


        /**
         * Linear scan that returns the first entry whose name equals the given one, so with
         * duplicate names the earlier entry wins. It returns null when no entry matches, and the
         * list itself must not be null. equals is called on each entry's name, so a null name
         * argument never matches anything.
         */
        public static SourceInfo findByName(ArrayList<SourceInfo> list, String name){

            for(SourceInfo source : list){
                if(source.getSourceName().equals(name)){
                    return source;
                }
            }

            return null;
        }

        public String getInitialNewsAvgCount() {
            return initialNewsAvgCount;
        }

        public String getNewsAvgDailyCount() {
            return newsAvgDailyCount;
        }

        public String getNewsAvgHourlyCount() {
            return newsAvgHourlyCount;
        }

        public Long getNewsCount() {
            return newsCount;
        }

        public String getSourceName() {
            return sourceName;
        }

        public Integer getTriggerAvgTime() {
            return triggerAvgTime;
        }

        public Long getTriggerTime() {
            return triggerTime;
        }

        public boolean isEngaged() {
            return engaged;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // engaged is encoded as byte 1 for true and 0 for false. The order of these eight
            // writes must match the reads in SourceInfo(Parcel) exactly.
            dest.writeByte(this.engaged ? (byte) 1 : (byte) 0);
            dest.writeString(this.sourceName);
            dest.writeValue(this.triggerTime);
            dest.writeValue(this.triggerAvgTime);
            dest.writeValue(this.newsCount);
            dest.writeString(this.newsAvgDailyCount);
            dest.writeString(this.newsAvgHourlyCount);
            dest.writeString(this.initialNewsAvgCount);
        }

        public SourceInfo() {
        }

        public SourceInfo(Parcel in) {
            // Any non-zero byte reads back as true. The reads follow the writeToParcel order field
            // by field; readValue returns the boxed value or null, and the casts pass null
            // through.
            this.engaged = in.readByte() != 0;
            this.sourceName = in.readString();
            this.triggerTime = (Long) in.readValue(Long.class.getClassLoader());
            this.triggerAvgTime = (Integer) in.readValue(Integer.class.getClassLoader());
            this.newsCount = (Long) in.readValue(Long.class.getClassLoader());
            this.newsAvgDailyCount = in.readString();
            this.newsAvgHourlyCount = in.readString();
            this.initialNewsAvgCount = in.readString();
        }

        public static final Parcelable.Creator<SourceInfo> CREATOR = new Parcelable.Creator<SourceInfo>() {
            @Override
            public SourceInfo createFromParcel(Parcel source) {
                return new SourceInfo(source);
            }

            @Override
            public SourceInfo[] newArray(int size) {
                return new SourceInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed field with its type, so null fields are kept. The two lists
        // go last, and AdminInfo(Parcel) must read everything in this same order.
        dest.writeValue(this.updateOn);
        dest.writeValue(this.runningTime);
        dest.writeValue(this.totalUsers);
        dest.writeValue(this.lastUserId);
        dest.writeValue(this.activeToday);
        dest.writeValue(this.latestUpdate);
        dest.writeValue(this.notificationsOn);
        dest.writeValue(this.totalNews);
        dest.writeValue(this.invalidNews);
        dest.writeValue(this.totalVisits);
        dest.writeStringList(this.logger);
        dest.writeTypedList(this.settingsInfo);
    }

    public AdminInfo() {
    }

    public AdminInfo(Parcel in) {
        this.updateOn = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.runningTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalUsers = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lastUserId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.activeToday = (Integer) in.readValue(Integer.class.getClassLoader());
        this.latestUpdate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.notificationsOn = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalNews = (Long) in.readValue(Long.class.getClassLoader());
        this.invalidNews = (Long) in.readValue(Long.class.getClassLoader());
        this.totalVisits = (Long) in.readValue(Long.class.getClassLoader());
        // A list written as null comes back as null rather than empty. The SourceInfo entries are
        // rebuilt through SourceInfo.CREATOR.
        this.logger = in.createStringArrayList();
        this.settingsInfo = in.createTypedArrayList(SourceInfo.CREATOR);
    }

    public Integer getActiveToday() {
        return activeToday;
    }

    public Long getInvalidNews() {
        return invalidNews;
    }

    public Integer getLastUserId() {
        return lastUserId;
    }

    public Integer getLatestUpdate() {
        return latestUpdate;
    }

    public ArrayList<String> getLogger() {
        return logger;
    }

    public Integer getNotificationsOn() {
        return notificationsOn;
    }

    public Integer getRunningTime() {
        return runningTime;
    }

    /**
     * Exposes settingsInfo, the per-source records, under a different name. The same list object
     * is returned, not a copy, so changes to it affect this AdminInfo.
     */
    public ArrayList<SourceInfo> getSourceInfoList() {
        return settingsInfo;
    }

    public Long getTotalNews() {
        return totalNews;
    }

    public Integer getTotalUsers() {
        return totalUsers;
    }

    public Long getTotalVisits() {
        return totalVisits;
    }

    public Boolean getUpdateOn() {
        return updateOn;
    }

    /**
     * Used by Parcel, and by callers of createTypedArrayList, to rebuild AdminInfo instances from
     * parcelled data.
     */
    public static final Parcelable.Creator<AdminInfo> CREATOR = new Parcelable.Creator<AdminInfo>() {
        @Override
        public AdminInfo createFromParcel(Parcel source) {
            return new AdminInfo(source);
        }

        @Override
        public AdminInfo[] newArray(int size) {
            return new AdminInfo[size];
        }
    };
}
