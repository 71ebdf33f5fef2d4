// Stand-in for Firebase Cloud Messaging topics: Google's backend can't be reached here, so the topics
// the app subscribes to are kept in the app's SharedPreferences ("com.google.firebase.messaging",
// string set "topics").
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    static final String PREFS_NAME = "com.google.firebase.messaging";
    static final String KEY_TOPICS = "topics";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        updateTopics(topic, true);
    }

    public void unsubscribeFromTopic(String topic) {
        updateTopics(topic, false);
    }

    private synchronized void updateTopics(String topic, boolean subscribe) {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored set must not be changed in place, so work on a copy.
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
    }
}
