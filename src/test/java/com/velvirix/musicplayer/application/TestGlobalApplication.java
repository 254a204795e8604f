package com.velvirix.musicplayer.application;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this in place of GlobalApplication (its "Test" name): it does what an installed
 * device would, signing the app's package, and then starts the app as it is.
 */
public class TestGlobalApplication extends GlobalApplication {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        super.onCreate();
    }
}
