/*
 * Hooks the whole app into Robolectric's test lifecycle. onCreate adds one signature to the
 * package's info before handing over to GlobalApplication. afterTest is the only other hook with a
 * body, and it pauses whatever is still resumed when a test ends.
 */
package com.velvirix.musicplayer.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this in place of GlobalApplication (its "Test" name): it does what an installed
 * device would, signing the app's package, and then starts the app as it is. After each test it
 * pauses the screens still in front, as the system does when a process goes away, so their
 * progress loops end instead of filling the shared AsyncTask threads of the next tests.
 */
public class TestGlobalApplication extends GlobalApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // Runs only after the signature is in place, so whatever GlobalApplication's start-up
        // reads from the package info already includes it.
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Only resumed activities are paused; ones a test already paused or stopped are skipped.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
    }
}
