package com.calrodex.pepnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.services.PepServiceGenerator;
import com.calrodex.pepnews.services.PepWidgetProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone does for the app, done with Robolectric: starts activities from their intents,
 * runs the main looper while the stand-in server answers, and reads the screen.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * A new start of the app's process, run by PepTestRunner before PepApp is created: the
     * singletons a previous test left in the JVM are dropped.
     */
    public static void freshProcess() throws Exception {
        SettingsManager.instance = null;
        User.instance = null;
        BaseActivity.activityCounter = 0;
        PepWidgetProvider.appWidgetId = -1;
        PepWidgetProvider.lastUpdateTime = -1;
        PepWidgetProvider.manualRefresh = false;
        PepWidgetProvider.mNewsList = new ArrayList<>();
        for (Class<?> type : new Class<?>[] { FirebaseApp.class, FirebaseRemoteConfig.class, FirebaseCrashlytics.class,
                FirebaseMessaging.class, FirebaseInstanceId.class, FirebaseAnalytics.class }) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Retrofit hands its answers to the main thread only when it sees Android's VM; under the JVM
     * the host does it, as Android would, once the main looper exists. The instance is built anew
     * from the app's builder, as a new process does.
     */
    public static void mainThreadCallbacks() {
        Handler main = new Handler(Looper.getMainLooper());
        PepServiceGenerator.retrofit = PepServiceGenerator.retrofitBuilder.build().newBuilder().callbackExecutor(main::post).build();
    }

    /**
     * The API's answers are held, as on a slow network, until the test runs them;
     * mainThreadCallbacks hands them to the main thread again.
     */
    public static List<Runnable> holdAnswers() {
        List<Runnable> answers = new CopyOnWriteArrayList<>();
        PepServiceGenerator.retrofit = PepServiceGenerator.retrofit.newBuilder().callbackExecutor(answers::add).build();
        return answers;
    }

    /** The news API can't be reached, as on a phone without a connection: nothing listens where it is asked. */
    public static void apiUnreachable() {
        PepServiceGenerator.retrofit = PepServiceGenerator.retrofit.newBuilder().baseUrl("https://news-api.example:1").build();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores what onboarding stores, so the app starts as for a returning user. */
    public static void returningUser(String locale, String sources, String categories) {
        SettingsManager settings = SettingsManager.getInstance(app());
        settings.setUserLocale(locale);
        settings.updateMySources(new HashSet<>(Arrays.asList(sources.split(","))));
        settings.updateMyCategories(new HashSet<>(Arrays.asList(categories.split(","))));
        settings.setAppLaunched();
        // The user is built from the stored settings when the app's process starts.
        User.instance = null;
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system does for startActivity. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Starts the activity the given one asked for last; fails if it asked for none. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads),
     * letting its clock follow the real time.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // the main looper's clock moves on as the real one does, so delayed posts run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The texts of the text views on screen under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The text view under a view that shows exactly the given text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file (needs Robolectric's native graphics mode). */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
