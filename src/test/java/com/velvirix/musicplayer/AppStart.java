/*
 * Runs the whole app, from SplashActivity through to HomeActivity, on a folder of audio files,
 * then prints each home tab's rows. The folder comes from the music.dir system property, or is a
 * temporary one holding three made files. startApp and rows are shared with the other tests.
 * startApp first sets up everything the app expects from the device (media rows, the permission,
 * the running service), then drives the launcher and waits for home's tabs to load.
 */
package com.velvirix.musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app from its launcher on a folder of audio files laid out as
 * Artist/Album/Title.ext (system property music.dir), or on three files it makes itself, through
 * to the home screen, and prints what its three tabs list. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // An unset property gives an empty string, which selects the made folder.
        String dir = System.getProperty("music.dir", "");
        File root = dir.isEmpty() ? Files.createTempDirectory("music").toFile() : new File(dir);
        if (dir.isEmpty()) {
            Host.makeFile(root, "Ann Arbor", "First Light", "Morning Song");
            Host.makeFile(root, "Ann Arbor", "First Light", "Blue Hour");
            Host.makeFile(root, "Cole Dane", "Night Drive", "Highway");
        }
        HomeActivity home = startApp(root, true);
        System.out.println("Music folder: " + root.getAbsolutePath());
        printTab("Albums", home, R.id.list_albums);
        printTab("Songs", home, R.id.list_songs);
        printTab("Playlists", home, R.id.list_playlists);
    }

    /**
     * Does the host's part and runs SplashActivity; returns HomeActivity once its tabs have loaded,
     * or null when the launcher closed instead.
     */
    static HomeActivity startApp(File root, boolean grant) {
        // The provider must exist before rows are inserted, and the rows must exist before the
        // launcher runs, so the app's first query finds them.
        Host.installMediaStore();
        List<File> files = new ArrayList<>();
        collect(root, files);
        for (File file : files) {
            Host.addAudioFile(file);
        }
        // Set before the launcher starts, since the permission decides whether home is ever
        // launched.
        Host.grantStorage(grant);
        Host.startService();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock so delayed work in the launcher can run.
        Host.idleFor(1500);
        // Waits up to the ten seconds waitFor allows.
        if (!Host.waitFor(() -> splash.isFinishing())) {
            throw new IllegalStateException("the launcher did not finish");
        }
        // With the permission denied, no home screen is launched and the caller gets null.
        if (!grant) {
            return null;
        }
        final HomeActivity home = Host.launchNext(splash);
        Host.idleFor(1500);
        // Home counts as loaded when no loading indicator is visible anywhere in its window and
        // the playlists list has at least one card.
        Host.waitFor(() -> !isLoading(home.getWindow().getDecorView())
                && ((RecyclerView) home.findViewById(R.id.list_playlists)).getAdapter().getItemCount() > 0);
        return home;
    }

    /** Whether a tab still shows its loading indicator. */
    private static boolean isLoading(View view) {
        // Searches the whole view tree depth-first and stops at the first visible indicator.
        if (view.getId() == R.id.progress_loading && view.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isLoading(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(File dir, List<File> files) {
        // listFiles gives null for a path that is missing or not a directory, so such a music.dir
        // yields an empty library rather than an error.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** The rows a tab's list shows: the texts of each row as its adapter binds it. */
    static List<String> rows(android.app.Activity home, int listId) {
        // Binds every item into a new holder, instead of reading laid-out rows, so rows off screen
        // are counted too.
        RecyclerView list = (RecyclerView) home.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(
                    new FrameLayout(home), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            texts(holder.itemView, texts);
            // Items that show no text are left out.
            if (!texts.isEmpty()) {
                // Joins the texts in view-tree order, e.g. a song row becomes title and artist
                // joined by " - ".
                rows.add(String.join(" - ", texts));
            }
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        // Hidden or gone views are skipped together with their children, so labels a row hides are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Trimmed, and blank texts are dropped.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
    }

    private static void printTab(String title, HomeActivity home, int listId) {
        System.out.println();
        System.out.println("== " + title);
        for (String row : rows(home, listId)) {
            System.out.println("  " + row);
        }
    }
}
