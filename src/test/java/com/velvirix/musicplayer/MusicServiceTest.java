/*
 * Exercises MusicService directly and through the app. Each test gets a service that Robolectric
 * builds in setUp and destroys in tearDown. Songs are played either by tapping a row or by handing
 * a track list to the service and calling playSource. Broadcasts stand in for the notification
 * buttons, the headset keys and the screen turning on, and the shadow AudioManager returns the
 * focus listener the service registered. Play state is read from the current song: 1 while
 * playing, 2 after a pause and 3 when stopped, as the assertions expect.
 */
package com.velvirix.musicplayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.LockScreenActivity;
import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.settings.PlaySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the playback service plays, walks the queue by the repeat and shuffle settings, records
 * its plays, and answers the notification, headset, audio focus and screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Titles are in alphabetical order, so index i is also the song's place in the title-sorted
     * songs tab.
     */
    private static final String[] TITLES = {"Anthem", "Ballad", "Chorale", "Dirge"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void setUp() {
        // A fresh service each test: its instance and running flag are static and outlive a test.
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the service built in setUp, so the next test starts from a new instance.
        controller.destroy();
    }

    @Test
    public void tappedSongPlaysAndItsNotificationButtonsAct() throws Exception {
        // Three songs: Anthem, Ballad and Chorale.
        for (int i = 0; i < 3; i++) {
            Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", TITLES[i]);
        }
        tapSong(AppStart.startApp(folder.getRoot(), true), R.id.list_songs, "Ballad");

        assertPlaying("Ballad");
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Inflates the notification's RemoteViews into a real view, so its texts can be read and
        // its buttons clicked.
        View notification = shown.contentView.apply(Host.app(), new FrameLayout(Host.app()));
        assertEquals("Ballad", ((TextView) notification.findViewById(R.id.txt_song_name)).getText().toString());
        assertEquals("Ann Arbor", ((TextView) notification.findViewById(R.id.txt_artist)).getText().toString());

        press(notification, R.id.img_play);
        assertFalse(service.getMediaPlayer().isPlaying());
        // Sending the notification's body intent opens the player screen.
        shown.contentIntent.send();
        Host.idleFor(0);
        assertEquals(MusicDetailActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        press(notification, R.id.img_cross);
        // The cross empties the player: the current song id drops to 0, playback stops and the
        // notification is removed.
        assertEquals(0, service.getCurrentSong().getId());
        assertFalse(service.getMediaPlayer().isPlaying());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * skipTrack's walk: next, previous and a track's end (the player's own completion) over the
     * queue, or over the shuffled order when shuffle is on, by repeat mode 1 off, 2 all, 3 one.
     */
    @Test
    public void skipWalksTheListByRepeatAndShuffle() throws Exception {
        // Four songs, Anthem to Dirge, at indexes 0 to 3.
        List<Track> library = library(4);
        // Marks walks that reach the end of the list and stop instead of moving.
        final int stop = -1;
        // shuffle, repeat mode, start, move, where it lands in the walked order
        Object[][] walks = {
                {false, 1, 0, "next", 1},
                {false, 1, 3, "next", 0},
                {false, 1, 0, "prev", 3},
                {false, 1, 2, "prev", 1},
                {false, 1, 1, "end", 2},
                {false, 1, 3, "end", stop},
                {false, 2, 3, "end", 0},
                {false, 3, 1, "end", 1},
                {true, 1, 0, "next", 1},
                {true, 1, 0, "prev", 3},
                {true, 1, 3, "end", stop},
                {true, 2, 3, "end", 0},
        };
        PlaySettings settings = new PlaySettings(Host.app());
        // Worked cases: with repeat off, next from 3 wraps to 0 and previous from 0 goes to 3, yet
        // a track ending on 3 stops there with state 3. Repeat all turns that ending into 0, and
        // repeat one replays 1. Shuffle follows the same rules over the shuffled order.
        for (Object[] walk : walks) {
            // The row's values label every assert, so a failure names the walk that broke.
            String name = Arrays.toString(walk);
            settings.setShuffle((Boolean) walk[0]);
            settings.setRepeatMode((Integer) walk[1]);
            // The list goes to the service; the walk starts at a position of the walked order
            // (the queue's, or the shuffled playlist's), as a tap on the player's queue does.
            play(library, 0);
            // Copied at this point, so the walked order stays the one the start position was taken
            // from.
            List<Track> order = (Boolean) walk[0] ? new ArrayList<>(service.getShuffleQueue()) : library;
            Track start = order.get((Integer) walk[2]);
            // Jumps to the chosen start in the same order the move will use.
            playInQueue(start);

            if (walk[3].equals("end")) {
                // Advances the clock past a song's length, so the player completes on its own.
                Host.idleFor(Host.DURATION_MS);
            } else {
                // The first argument is true for next and false for previous.
                service.skipTrack(walk[3].equals("next"), false);
            }
            // Waits until the current song no longer reports the paused state 2, then checks where
            // the walk landed.
            Host.waitFor(() -> service.getCurrentSong().getPlayState() != 2);

            int lands = (Integer) walk[4];
            // On a stop the song stays the start song; otherwise it is the track at the landing
            // index of the walked order.
            assertEquals(name, (lands == stop ? start : order.get(lands)).getTitle(),
                    service.getCurrentSong().getTitle());
            // A stopped song reports state 3 and a song moved to reports state 1, matching whether
            // the player is running.
            assertEquals(name, lands == stop ? 3 : 1, service.getCurrentSong().getPlayState());
            assertEquals(name, lands != stop, service.getMediaPlayer().isPlaying());
        }
    }

    @Test
    public void playsAreRecordedAndTheFifthMakesMostPlayed() throws Exception {
        List<Track> library = library(2);
        PlaylistDatabase history = new PlaylistDatabase(Host.app());
        // Four plays of Anthem, which do not yet put it into playlist 3.
        for (int plays = 1; plays <= 4; plays++) {
            play(library, 0);
        }
        play(library, 1);
        // Playlist 2 lists played songs newest first: Ballad, played last, comes before Anthem.
        assertEquals(Arrays.asList("Ballad", "Anthem"), titles(history.getPlaylistSongs(0, 2)));
        assertTrue(history.getPlaylistSongs(0, 3).isEmpty());

        // The fifth play of Anthem puts it into playlist 3, while Ballad, with one play, stays
        // out.
        play(library, 0);

        assertEquals(Arrays.asList("Anthem"), titles(history.getPlaylistSongs(0, 3)));
    }

    @Test
    public void headsetButtonPausesWhilePlaying() throws Exception {
        play(library(1), 0);

        // The pause key is the user's pause: it gives up focus, so no focus return resumes it.
        headset(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(2, service.getCurrentSong().getPlayState());
        assertNotNull(shadowOf((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());
        // PLAY_PAUSE toggles: from paused it resumes to state 1, and pressed again it pauses back
        // to 2.
        headset(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(1, service.getCurrentSong().getPlayState());
        headset(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(2, service.getCurrentSong().getPlayState());
    }

    @Test
    public void focusLossPausesRegainResumesAndScreenOnOpensTheLockScreen() throws Exception {
        play(library(1), 0);
        // The listener the service passed with its last focus request, so focus changes can be
        // faked directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // A loss that only asks for ducking leaves the song playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.getMediaPlayer().isPlaying());
        // A transient loss pauses, and the screen turning on while paused starts no lock screen.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(2, service.getCurrentSong().getPlayState());
        screenOn();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // Regaining focus resumes the song the loss paused, and only now does screen-on start the
        // lock screen.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying("Anthem");
        screenOn();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a song's row in a list as the user does, and waits until it plays. */
    static void tapSong(Activity activity, int listId, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Only rows currently laid out are searched, so the title must be visible; rows without a
        // song-name view are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.txt_song_name);
            if (name != null && title.contentEquals(name.getText())) {
                row.findViewById(R.id.layout_main).performClick();
                // Advances the clock by the app's ripple_anim_delay value, then polls until the
                // service reports state 1.
                Host.idleFor(Host.app().getResources().getInteger(R.integer.ripple_anim_delay));
                Host.waitFor(() -> MusicService.getInstance().getCurrentSong().getPlayState() == 1);
                return;
            }
        }
        // Fails the test when no visible row has the title.
        throw new AssertionError("no row " + title);
    }

    /** Media-store rows for a few files, in title order as the songs tab lists them. */
    private List<Track> library(int count) throws Exception {
        Host.installMediaStore();
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", TITLES[i]);
            // Each track takes the media-store id returned by addAudioFile, so lookups by id in
            // the service and the database match this row.
            tracks.add(new Track(Host.addAudioFile(file), 1, TITLES[i], "Ann Arbor", file.getAbsolutePath(), "180000", null));
        }
        return tracks;
    }

    /** Plays a song of a list as a row tap does. */
    private void play(List<Track> songs, int index) {
        // Hands a new list to the service as the tapped list, then starts the song directly, since
        // no row is clicked.
        DialogUtils.playTrackAt(index, 0, new ArrayList<>(songs), false);
        playInQueue(songs.get(index));
    }

    /** Plays a song of the service's queue as a tap on the player's queue does, till it plays. */
    private void playInQueue(Track track) {
        // Marks the song stopped first, so the wait below cannot pass on the previous song's state
        // 1 and ends only once playSource has started this one.
        service.setCurrentSong(new Track(track.getId(), track.getTitle(), track.getArtist(),
                track.getPath(), track.getAlbumArt(), 0, 3));
        service.playSource(track.getPath(), track.getId());
        Host.waitFor(() -> service.getCurrentSong().getPlayState() == 1);
    }

    private void assertPlaying(String title) {
        assertEquals(title, service.getCurrentSong().getTitle());
        assertEquals(1, service.getCurrentSong().getPlayState());
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    /** A press of a headset button: its key down, then its key up. */
    private static void headset(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Each key event arrives as its own media-button broadcast, down before up, as a real
            // button press sends them.
            Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        Host.idleFor(0);
    }

    private static void screenOn() {
        // Clears earlier starts, so a null read afterwards means this broadcast started nothing.
        shadowOf(Host.app()).clearNextStartedActivities();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idleFor(0);
    }

    /** Clicks a notification button: its PendingIntent reaches the service's receiver. */
    private static void press(View notification, int buttonId) {
        notification.findViewById(buttonId).performClick();
        Host.idleFor(0);
    }

    private static List<String> titles(List<Track> tracks) {
        return tracks.stream().map(Track::getTitle).collect(Collectors.toList());
    }
}
