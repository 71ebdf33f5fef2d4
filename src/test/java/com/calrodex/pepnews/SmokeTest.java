package com.calrodex.pepnews;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calrodex.pepnews.activities.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(PepTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("LAUNCH " + launch);
        ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ACT " + c.get() + " next=" + shadowOf(c.get()).getNextStartedActivity());
    }
}
