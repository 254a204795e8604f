/*
 * Checks the app's launch path under Robolectric. One test writes three audio files into a
 * temporary folder, starts the app with AppStart and reads the song, album and playlist rows of
 * the HomeActivity it returns. The other test puts one file in the media store through Host,
 * refuses storage, builds SplashActivity directly and answers its permission request by hand.
 */
package com.velvirix.musicplayer;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SplashActivity;
import com.velvirix.musicplayer.application.GlobalApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the launcher asks for storage, scans the media store and opens the home screen, or closes
 * when storage is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherScansTheLibraryIntoTheHomeTabs() throws Exception {
        File root = folder.getRoot();
        Host.makeFile(root, "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(root, "Ann Arbor", "First Light", "Blue Hour");
        Host.makeFile(root, "Cole Dane", "Night Drive", "Highway");

        HomeActivity home = AppStart.startApp(root, true);

        // Rows follow title order, not creation order: Morning Song was made first, yet it comes
        // third.
        assertEquals(Arrays.asList("Blue Hour - Ann Arbor", "Highway - Cole Dane", "Morning Song - Ann Arbor"),
                AppStart.rows(home, R.id.list_songs));
        // Both Ann Arbor songs share First Light, so three files make two album rows.
        assertEquals(Arrays.asList("First Light - Ann Arbor", "Night Drive - Cole Dane"),
                AppStart.rows(home, R.id.list_albums));
        assertEquals(Arrays.asList("Recently Added - 3 Songs", "Recently Played - 0 Songs",
                "Most Played - 0 Songs", "Favourites - 0 Songs"), AppStart.rows(home, R.id.list_playlists));
    }

    @Test
    public void refusedStorageClosesTheLauncher() throws Exception {
        Host.installMediaStore();
        Host.addAudioFile(Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song"));
        Host.grantStorage(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idleFor(1500);
        // The request is read after idling, because getLastRequestedPermission stays null until
        // the activity has asked.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        splash.onRequestPermissionsResult(21, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});

        Host.idleFor(1500);
        assertTrue(splash.isFinishing());
        // The store held a file, so an empty list shows that the refusal stopped the scan.
        assertTrue(GlobalApplication.getTracks().isEmpty());
    }
}
