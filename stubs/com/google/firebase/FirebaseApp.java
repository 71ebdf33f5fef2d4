// Stand-in for Firebase core (com.google.firebase:firebase-common): Google's library is not available
// here. Holds the application Context, which FirebaseInitProvider hands over when the app starts.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized; is FirebaseInitProvider declared in the manifest?");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
