/*
 * Holds one batch of news content and passes it between components as a Parcelable: a message, a
 * result count, a millis value, four News lists and the ApiSettings. writeToParcel and the Parcel
 * constructor handle the fields in the same order. clear empties the batch in place so the same
 * instance can be refilled.
 */
package com.calrodex.pepnews.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrodex.pepnews.models.pojo.ApiSettings;

import java.util.ArrayList;

public class Data implements Parcelable {

    public String message;
    public int results;
    public long millis;
    public ArrayList<News> newsList;
    public ArrayList<News> headlines;
    public ArrayList<News> bonusList1;
    public ArrayList<News> bonusList2;
    public ApiSettings settings;

    /**
     * Starts with an empty message and four empty lists, so the list getters return non-null until
     * a setter or a parcel supplies null. settings stays null here.
     */
    public Data(){
        message = "";
        newsList = new ArrayList<>();
        headlines = new ArrayList<>();
        bonusList1 = new ArrayList<>();
        bonusList2 = new ArrayList<>();
    }

    /**
     * Empties the existing list objects instead of replacing them, so callers that keep a
     * reference see them empty too. headlines goes through getHeadlines, so a null headlines list
     * is first replaced with an empty one.
     */
    public void clear(){
        newsList.clear();
        getHeadlines().clear();
        bonusList1.clear();
        bonusList2.clear();
        results = 0;
        millis = 0;
        message = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<News> getHeadlines(){
        // Lazily replaces a null list, which happens after setHeadlines(null) or after a parcel
        // round trip in which a null list was written.
        if(headlines == null){
            headlines = new ArrayList<>();
        }
        return headlines;
    }

    public void setHeadlines(ArrayList<News> headlines) {
        this.headlines = headlines;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeInt(this.results);
        dest.writeLong(this.millis);
        // The four lists are written in this order, and Data(Parcel) reads them back in the same
        // order using News.CREATOR.
        dest.writeTypedList(newsList);
        dest.writeTypedList(headlines);
        dest.writeTypedList(bonusList1);
        dest.writeTypedList(bonusList2);
    }

    public Data(Parcel in) {
        this.message = in.readString();
        this.results = in.readInt();
        this.millis = in.readLong();
        this.newsList = in.createTypedArrayList(News.CREATOR);
        this.headlines = in.createTypedArrayList(News.CREATOR);
        this.bonusList1 = in.createTypedArrayList(News.CREATOR);
        this.bonusList2 = in.createTypedArrayList(News.CREATOR);
    }

    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    public int getResults() {
        return results;
    }

    public long getMillis() {
        return millis;
    }

    public ArrayList<News> getNewsList() {

        if(newsList == null){
            newsList = new ArrayList<>();
        }
        return newsList;
    }

    public ArrayList<News> getBonusList1() {
        return bonusList1;
    }

    public ArrayList<News> getBonusList2() {
        return bonusList2;
    }

    public String getMessage() {
        return message;
    }

    public ApiSettings getApiSettings() {
        return settings;
    }
}
