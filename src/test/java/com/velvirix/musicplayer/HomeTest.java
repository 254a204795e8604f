/*
 * Checks the home screen on a one-song library: the three tab titles, opening on the Songs tab,
 * the search button, and a one-time alert on one manufacturer's phones. It also checks the
 * interstitial counter held in PlaySettings, which page changes, searches and opening an album
 * move round modulo 3. The last test recreates home from saved state and checks that its pages and
 * playlist dialog still work.
 */
package com.velvirix.musicplayer;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SearchSongsActivity;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.model.PlaylistEntry;
import com.velvirix.musicplayer.settings.PlaySettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the home screen's three tabs opening on Songs, the search button, the one-time alert on
 * the maker's phones and the interstitial slot on every third page change or search.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A fresh folder for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HomeActivity start() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        return AppStart.startApp(folder.getRoot(), true);
    }

    @Test
    public void homeOpensOnSongsWithThreeTabsAndSearch() throws Exception {
        HomeActivity home = start();

        TabLayout tabs = home.findViewById(R.id.tab_home);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_header)).getText().toString());
        }
        assertEquals(Arrays.asList("Albums", "Songs", "Playlists"), titles);
        // Page 1 is the Songs tab.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(tabs.getTabAt(1).getCustomView().findViewById(R.id.txt_header).isSelected());
        // Not the maker's phone: no alert. No ad and no song: the banner and the mini bar stay hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, home.findViewById(R.id.banner_ad_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_bottom).getVisibility());

        // The search button must start SearchSongsActivity.
        home.findViewById(R.id.img_search).performClick();
        assertTrue(Host.launchNext(home) instanceof SearchSongsActivity);
    }

    @Test
    public void makersAlertShowsOnTheFirstStartOnly() throws Exception {
        // Set before the app starts, because home checks the manufacturer when it opens.
        ShadowBuild.setManufacturer("XIAOMI");
        HomeActivity home = start();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.alert_xiaomi),
                ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        // OK opens an activity whose class name is held in a string resource.
        alert.findViewById(R.id.txt_ok).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.xiaomi_class), opened.getComponent().getClassName());

        // A second home in the same run must not show the alert again, so only one dialog is ever
        // shown.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void everyThirdPageChangeOrSearchReachesTheInterstitial() throws Exception {
        HomeActivity home = start();
        PlaySettings settings = new PlaySettings(home);
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Opening on Songs was the first page change.
        assertEquals(1, settings.getAdCounter());

        // Counter trace: opening gives 1, this page change 2, the search makes it the third event
        // and resets it to 0, and the next page change gives 1.
        pager.setCurrentItem(0);
        assertEquals(2, settings.getAdCounter());
        home.findViewById(R.id.img_search).performClick();
        assertEquals(0, settings.getAdCounter());
        pager.setCurrentItem(2);
        assertEquals(1, settings.getAdCounter());
        // A page change reloads the banner, which the stand-in leaves empty.
        Host.idleFor(100);
        assertEquals(View.GONE, home.findViewById(R.id.banner_ad_container).getVisibility());
    }

    /** Home recreated from saved state: its pages are its own, and the playlists page reloads. */
    @Test
    public void aRecreatedHomeKeepsItsPagesWorking() throws Exception {
        // Starting the app first provides the library, the service and the permission for the home
        // built below.
        start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        HomeActivity home = controller.get();
        Host.idleFor(1500);
        PlaySettings settings = new PlaySettings(home);

        // Read first, since the setup and the recreation may already have moved it.
        int counter = settings.getAdCounter();
        RecyclerView albums = home.findViewById(R.id.list_albums);
        Host.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        Host.row(albums, 0).itemView.findViewById(R.id.layout_main).performClick();
        // Opening an album is one more event, taken modulo 3.
        assertEquals((counter + 1) % 3, settings.getAdCounter());

        // Inserted straight into the database, so only a reload of the playlists page can show it.
        new PlaylistDatabase(home).insertPlaylist(new PlaylistEntry("Mix", 5));
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView cards = home.findViewById(R.id.list_playlists);
        // Five cards show that switching to the page reloaded it.
        assertTrue(Host.waitFor(() -> cards.getAdapter().getItemCount() == 5));
        // Opening and cancelling the create dialog checks that the button works on the recreated
        // activity.
        home.findViewById(R.id.btn_create_playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
    }
}
