/*
 * Tests the now-playing screen, MusicDetailActivity, against a service built in setUp.
 * openPlayerOn reaches the screen as a user does, from a tapped song and the home bar. open builds
 * it from an ACTION_VIEW intent, as another app would. The player field is shared by the click,
 * text and icon helpers, so every test sets it first, and tearDown closes it through its back
 * button before destroying the service. Icons are checked by their source drawable resource and
 * messages by the latest toast.
 */
package com.velvirix.musicplayer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.activity.PlaylistDialogActivity;
import com.velvirix.musicplayer.activity.SongDetailActivity;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the now-playing screen, opened from the mini player bar or by an audio file handed over
 * by another app.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<MusicService> controller;
    private MusicService service;
    /**
     * Set by each test; when it is null or already finishing, tearDown skips the back click.
     */
    private MusicDetailActivity player;

    @Before
    public void setUp() {
        // A fresh service each test: its instance and running flag are static and outlive a test.
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        if (player != null && !player.isFinishing()) {
            click(R.id.img_back); // ends the screen's progress task
        }
        controller.destroy();
    }

    @Test
    public void playerShowsTheSongAndItsControlsAct() throws Exception {
        openPlayerOn("Ballad");
        PlaySettings settings = new PlaySettings(player);

        assertEquals("Ballad", text(R.id.txt_song_name));
        assertEquals("Ann Arbor", text(R.id.txt_artist));
        // A song without album art shows the large placeholder image.
        assertEquals(R.drawable.large_no_image, icon(R.id.img_icon));
        // After 65,000 ms of play the elapsed label reads 01:05; the end label shows 179,999 ms as
        // 02:59, so the seconds are cut off rather than rounded.
        Host.idleFor(65000);
        Host.waitFor(() -> text(R.id.seek_start).equals("01:05"));
        assertEquals("01:05", text(R.id.seek_start));
        assertEquals("02:59", text(R.id.seek_end));

        // The first click pauses and the second resumes, each swapping the play and pause icons.
        click(R.id.img_play);
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.row_play, icon(R.id.img_play));
        click(R.id.img_play);
        assertEquals(R.drawable.row_pause, icon(R.id.img_play));
        // Next from Ballad gives Chorale, and previous returns to Ballad, in title order.
        click(R.id.img_play_next);
        assertEquals("Chorale", text(R.id.txt_song_name));
        click(R.id.img_play_prev);
        assertEquals("Ballad", text(R.id.txt_song_name));

        click(R.id.img_shuffle);
        assertTrue(settings.isShuffle());
        assertEquals(R.drawable.shuffle, icon(R.id.img_shuffle));
        // Each repeat click steps the mode from 1 to 2, to 3 and back to 1, with one icon per
        // mode.
        int[] repeatModes = {2, 3, 1};
        int[] repeatIcons = {R.drawable.repeat_on, R.drawable.repeat_single, R.drawable.repeat_off};
        for (int i = 0; i < 3; i++) {
            click(R.id.img_repeat);
            assertEquals(repeatModes[i], settings.getRepeatMode());
            assertEquals(repeatIcons[i], icon(R.id.img_repeat));
        }

        PlaylistDatabase playlists = new PlaylistDatabase(player);
        // The favourite button toggles the song in the database and swaps the filled and plain
        // favourite icons.
        click(R.id.img_favorite);
        assertTrue(playlists.isFavorite(service.getCurrentSong().getId()));
        assertEquals(R.drawable.favorite_fill, icon(R.id.img_favorite));
        click(R.id.img_favorite);
        assertFalse(playlists.isFavorite(service.getCurrentSong().getId()));
        assertEquals(R.drawable.favorite, icon(R.id.img_favorite));

        // The volume button shows the volume panel, and the queue button shows the queue list.
        click(R.id.img_volume);
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_volume).getVisibility());
        click(R.id.img_queue);
        assertEquals(View.VISIBLE, player.findViewById(R.id.frame_list).getVisibility());
        // A tap on a queue row plays Anthem, using MusicServiceTest's row-tap helper.
        MusicServiceTest.tapSong(player, R.id.list_current_queue, "Anthem");
        assertEquals("Anthem", text(R.id.txt_song_name));

        click(R.id.img_equalizer);
        // With no equalizer available, the button only shows a toast.
        assertEquals(player.getString(R.string.msg_no_equalizer), ShadowToast.getTextOfLatestToast());
        click(R.id.img_info);
        Intent info = shadowOf(player).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), info.getComponent().getClassName());
        // The song-detail screen is told which song to show by its id.
        assertEquals(service.getCurrentSong().getId(), info.getLongExtra(SongDetailActivity.songIdExtra, 0));
        click(R.id.img_add);
        Intent picker = shadowOf(player).getNextStartedActivity();
        assertEquals(PlaylistDialogActivity.class.getName(), picker.getComponent().getClassName());
        // The playlist picker receives the whole Track, now Anthem, as a serializable extra.
        assertEquals("Anthem", ((Track) picker.getSerializableExtra(PlaylistDialogActivity.EXTRA_SONG_KEY)).getTitle());
    }

    @Test
    public void aMissingFileIsReportedAsNoSong() throws Exception {
        openPlayerOn("Ballad");
        // Queue index 2 is Chorale, the song that next plays after Ballad.
        new File(service.getQueue().get(2).getPath()).delete();
        // As a device's player does, refuse to prepare with no file set.
        shadowOf(service.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Skipping to the deleted file shows the no-song toast and leaves the song stopped with
        // state 3.
        click(R.id.img_play_next);

        assertEquals(player.getString(R.string.msg_error_no_song), ShadowToast.getTextOfLatestToast());
        assertEquals(3, service.getCurrentSong().getPlayState());
        assertFalse(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void anOpenedAudioFilePlaysAsAOneSongQueue() throws Exception {
        Host.installMediaStore();
        File known = Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        Host.addAudioFile(known);

        // A cold start: the screen starts the service, which the system creates only a while later.
        Host.noService();
        // Built while no service exists; the song plays only after the service is created below.
        player = open(known).get();
        Host.idleFor(1000);
        service = Host.startService();
        Host.idleFor(500);
        Host.waitFor(() -> service.getCurrentSong().getPlayState() == 1);

        assertTrue(service.getMediaPlayer().isPlaying());
        // The opened file forms a queue of exactly one song.
        assertEquals(1, service.getQueue().size());
        assertEquals("Highway", text(R.id.txt_song_name));

        // A file never added to the media store cannot be played and brings the general error
        // toast.
        open(Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Unscanned"));
        assertEquals(player.getString(R.string.msg_something_wrong), ShadowToast.getTextOfLatestToast());
    }

    /** The notification's open-app reaches the shown player as a new intent (single top). */
    @Test
    public void openingTheAppFromTheNotificationKeepsTheShownPlayer() throws Exception {
        Host.installMediaStore();
        File song = Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        Host.addAudioFile(song);
        ActivityController<MusicDetailActivity> shown = open(song);
        player = shown.get();
        Host.waitFor(() -> service.getCurrentSong().getPlayState() == 1);
        // Plays for 65 seconds, so a restart would show as a position back near 0.
        Host.idleFor(65000);

        Host.app().sendBroadcast(new Intent("com.example.musicplayer.ACTION_OPEN_APP"));
        Host.idleFor(0);
        // Delivers the started intent to the running activity, as single-top delivery does,
        // instead of creating a new one.
        shown.newIntent(shadowOf(Host.app()).getNextStartedActivity());

        // Playback kept its place, so the new intent did not restart the song.
        assertTrue(service.getMediaPlayer().getCurrentPosition() >= 65000);
        click(R.id.img_play);
        // After the new intent, the screen still drives the service and updates its icon.
        assertEquals(2, service.getCurrentSong().getPlayState());
        assertEquals(R.drawable.row_play, icon(R.id.img_play));
    }

    /** Runs the app, plays a song from the songs tab (179,999 ms long), opens the player. */
    private void openPlayerOn(String title) throws Exception {
        File root = folder.getRoot();
        File song = null;
        for (String name : new String[]{"Anthem", "Ballad", "Chorale"}) {
            File file = Host.makeFile(root, "Ann Arbor", "First Light", name);
            // Keeps the file whose name matches title; title must be one of the three names, or
            // song stays null.
            song = name.equals(title) ? file : song;
        }
        HomeActivity home = AppStart.startApp(root, true);
        // Registers a 179,999 ms length with no preparation delay for the chosen song's path,
        // which the seek labels rely on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.app(), Uri.parse(song.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(179999, 0));
        MusicServiceTest.tapSong(home, R.id.list_songs, title);
        // Clicking the home bar opens the player, which launchNext then picks up.
        home.findViewById(R.id.layout_bottom).performClick();
        player = Host.launchNext(home);
    }

    /** Starts the player as another app opening an audio file does. */
    private static ActivityController<MusicDetailActivity> open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
        // setup takes the activity through create, start and resume with the view intent.
        return Robolectric.buildActivity(MusicDetailActivity.class, view).setup();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Runs the work the click posted before the test reads the result.
        Host.idleFor(0);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
