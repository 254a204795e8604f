/*
 * Runs a background music player: an unbound service holds one MediaPlayer, a playback queue, a
 * separate shuffle queue and the current track, and other code reaches it through a static
 * instance. playSource resets the player, prepares the file asynchronously and starts it once
 * prepared; when a track completes, skipTrack picks the next entry according to the shuffle and
 * repeat settings and calls playSource again. Each state change goes through
 * updatePlayerStateAndNotify, which stamps the state on the current track, tells the listener,
 * rebuilds the ongoing notification and refreshes the home pages. Commands arrive from
 * notification buttons and screen-on broadcasts through ActionReceiver, from hardware keys through
 * RemoteControlReceiver, and from audio focus changes through focusListener. onCreate must run
 * before any playback call, because it sets up the context, settings, history database, audio
 * manager and player.
 */
package com.velvirix.musicplayer.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.LockScreenActivity;
import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.listener.PlaybackListener;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.settings.PlaySettings;

import java.io.File;
import java.util.ArrayList;

public class MusicService extends Service {

    /**
     * Fixed id shared by startForeground, notify and cancel, so each rebuild replaces the one
     * ongoing notification instead of adding another.
     */
    private int notificationId = 123;

    /**
     * skipTrack recomputes queueIndex and shuffleIndex from the current track's id before every
     * step, so a value set from outside only lasts until the next skip. listenerType is stored
     * with the listener and is only read back through getListenerType.
     */
    private int queueIndex = 0, shuffleIndex = 0, listenerType = 0;
    /**
     * sourceId and sourceListId are only stored and returned for callers; nothing in this class
     * reads them.
     */
    private int sourceId;
    private long sourceListId;

    /**
     * The service owns both lists: setQueue and setShuffleQueue copy the entries in, so later
     * changes to the caller's list do not reach them. getQueue and getShuffleQueue return the live
     * lists.
     */
    private ArrayList<Track> queue = new ArrayList<>(), shuffleQueue = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    /**
     * Track shown in the notification and used to find the position in the queues. It is replaced
     * by a blank id-0 track on init and on cancel, and skipTrack returns at once while the id is
     * 0.
     */
    private Track currentSong;

    /**
     * True between enterForeground and cancel or destroy. It keeps startForeground to one call per
     * run, and RemoteControlReceiver drops media keys while it is false.
     */
    public static boolean running;
    /**
     * Set in onCreate, so getInstance returns null until the service has been created.
     */
    private static MusicService instance;

    private PlaylistDatabase playHistory;

    private PlaySettings playSettings;
    private PlaybackListener playbackListener;

    private ComponentName mediaButtonReceiver;
    private Context appContext;

    private AudioManager audioManager;
    private ActionReceiver actionReceiver;
    /**
     * Maps focus events to playback. Any gain resumes and any full or transient loss pauses, both
     * through the methods that also refresh the notification. Other codes, such as the ducking
     * loss, fall to default and are ignored.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    resumeWithUpdate();
                    break;
                }
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                    resumeWithUpdate();
                    break;
                }

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    pauseWithUpdate();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the small or big notification layout from currentSong, so currentSong must not be
     * null. buildNotification calls it twice, once per size, which also re-registers the receiver
     * twice.
     */
    private RemoteViews buildNotificationViews(boolean isBig) {


        // The action receiver is registered whenever notification views are built, so notification
        // buttons and screen-on events reach it only once a notification exists. Cancel and
        // onDestroy unregister it. The earlier registration is dropped first, so one button press
        // reaches the receiver once.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception ignored) {
        }
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.example.musicplayer.ACTION_PLAY_PAUSE");
        filter.addAction("com.example.musicplayer.ACTION_CANCEL");
        filter.addAction("com.example.musicplayer.ACTION_OPEN_APP");
        filter.addAction("com.example.musicplayer.ACTION_NEXT");
        filter.addAction("com.example.musicplayer.ACTION_PREV");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(actionReceiver, filter);

        // The small layout is always inflated and then replaced in the big case. Both layouts need
        // the same view ids, because every setter below targets them whatever the size.
        RemoteViews notificationViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        if (isBig)
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification_big_layout);


        notificationViews.setTextViewText(R.id.txt_song_name, currentSong.getTitle());


        // An artist that is null or empty is shown as the localized unknown-artist string.
        notificationViews.setTextViewText(R.id.txt_artist,
                (currentSong.getArtist() == null || currentSong.getArtist().equals("")) ? appContext.getResources().getString(R.string.artist_unknown) :
                        currentSong.getArtist());


        // Album art is held as a URI string. Null, the literal text "null" in any case, and the
        // empty string all fall back to a placeholder drawable, which differs between the big and
        // small layouts.
        if (currentSong.getAlbumArt() != null && !currentSong.getAlbumArt().equalsIgnoreCase("null")
                && !currentSong.getAlbumArt().equalsIgnoreCase("")) {
            notificationViews.setImageViewUri(R.id.img_pic, Uri.parse(currentSong.getAlbumArt()));
        } else {
            notificationViews.setImageViewResource(R.id.img_pic, (isBig) ? R.drawable.row_no_image : R.drawable.notification_no_image);
        }

        // play state 1 means playing
        notificationViews.setImageViewResource(R.id.img_play,
                (currentSong.getPlayState() == 1) ?
                        R.drawable.row_pause : R.drawable.row_play);


        // Each button broadcasts a different action, so the intents are not equal even though all
        // share request code 100, and each gets its own PendingIntent. ActionReceiver, registered
        // above, handles them.
        Intent playIntent = new Intent("com.example.musicplayer.ACTION_PLAY_PAUSE");
        PendingIntent pPlayIntent = PendingIntent.getBroadcast(appContext, 100, playIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.img_play, pPlayIntent);

        Intent cancelIntent = new Intent("com.example.musicplayer.ACTION_CANCEL");
        PendingIntent pCancelIntent = PendingIntent.getBroadcast(appContext, 100, cancelIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.img_cross, pCancelIntent);

        Intent skipprevIntent = new Intent("com.example.musicplayer.ACTION_PREV");
        PendingIntent pSkipprevIntent = PendingIntent.getBroadcast(appContext, 100, skipprevIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.img_play_prev, pSkipprevIntent);

        Intent skipnextIntent = new Intent("com.example.musicplayer.ACTION_NEXT");
        PendingIntent pSkipnextIntent = PendingIntent.getBroadcast(appContext, 100, skipnextIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.img_play_next, pSkipnextIntent);


        return notificationViews;

    }

    /**
     * Static so that it can be named as a component in the audio manager's media-button
     * registration. It reaches the service only through getInstance and checks running first, so
     * keys are dropped once playback has been cancelled or the service destroyed.
     */
    public static class RemoteControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && MusicService.running) {
                KeyEvent event = intent.getParcelableExtra(
                        Intent.EXTRA_KEY_EVENT);

                // Each key press arrives as a down event and an up event; acting only on the down
                // half keeps one press from firing twice.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return;


                // The headset hook is treated like play/pause, so a single-button headset toggles
                // playback.
                if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode() ||
                        KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode()) {
                    MusicService.getInstance().togglePlayPause();
                } else if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                    MusicService.getInstance().resumeWithUpdate();
                } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                    // The user's pause gives up focus, so a later focus gain does not resume.
                    MusicService.getInstance().pauseWithUpdate();
                    MusicService.getInstance().abandonAudioFocus();
                } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
                    // Exceptions from skipping are caught and printed here, so they do not escape
                    // onReceive.
                    try {
                        MusicService.getInstance().skipTrack(true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                    try {
                        MusicService.getInstance().skipTrack(false, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * Shortcut that always shows the notification; only cancel calls the variant with
     * showNotification false.
     */
    private void updatePlayerState(int state, int listenerState) {
        updatePlayerStateAndNotify(state, listenerState, true);
    }

    // state: 1 playing, 2 paused, 3 stopped
    private void updatePlayerStateAndNotify(int state, int listenerState, boolean showNotification) {

        // The play state (1, 2 or 3) is stored on the current track through setPlayState.
        // buildNotificationViews reads it back with getPlayState to pick the pause or play icon, so it
        // must be set before the notification is rebuilt.
        getCurrentSong().setPlayState(state);

        // listenerState is separate from the track state: callers pass 0 for normal changes, and
        // playSource passes 2 when the file is missing. Exceptions from the listener are
        // swallowed, so they cannot stop the notification update.
        try {
            if (playbackListener != null)
                playbackListener.onStateChanged(listenerState);
        } catch (Exception ignored) {

        }

        // Notifying with the same id replaces the visible notification with one showing the new
        // play or pause icon. Failures are ignored, so the home pages are still refreshed.
        if (showNotification) {
            try {
                Notification mBuilder = buildNotification();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(notificationId, mBuilder);
            } catch (Exception ignored) {

            }
        }

        try {
            // Refreshes the UI pages through a static call; any exception it throws is dropped.
            HomeActivity.refreshAllPages();
        } catch (Exception ignored) {

        }

    }

    /**
     * Called only on screen-on while audio is playing. NEW_TASK is needed because the start comes
     * from a non-activity context, and SINGLE_TOP reuses the lock screen when it is already on top
     * instead of stacking a copy.
     */
    private void startLockScreen(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Does its work only while mediaPlayer is null: at creation, and after releasePlayer. In those
     * cases it makes a fresh player, a blank track and a new receiver. The blank track, with id 0
     * and state 3, makes skipTrack return early until a real track is set.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            currentSong = new Track(0, "", "", "", "", 0, 3);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            actionReceiver = new ActionReceiver();
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }
    }

    private Notification buildNotification() {

        // Tapping the notification body broadcasts the open-app action instead of starting an
        // activity directly; ActionReceiver turns that action into a MusicDetailActivity launch.
        Intent intentMain = new Intent("com.example.musicplayer.ACTION_OPEN_APP");
        PendingIntent pOpenIntent = PendingIntent.getBroadcast(appContext, 100, intentMain, 0);
        // This channel id must match the channel created below on Android O and later.
        Notification mBuilder = new NotificationCompat.Builder(appContext, "music_notification")
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification_icon)
                .setCustomContentView(buildNotificationViews(false))
                .setCustomBigContentView(buildNotificationViews(true))
                .setContentIntent(pOpenIntent).build();

        // PRIORITY_MAX affects only versions before notification channels; from O onward the
        // channel's IMPORTANCE_DEFAULT governs.
        mBuilder.priority = Notification.PRIORITY_MAX;

        try {
            // The channel is created on every build. Creating a channel that already exists does
            // not reset its user-changed settings, so repeating it here has no further effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                String name = "Music Player notification";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel("music_notification", name, importance);
                mChannel.setShowBadge(false);
                // Sound is turned off because the notification is rebuilt on every state change.
                mChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception ignored) {

        }

        return mBuilder;
    }

    /**
     * Requests lasting music focus. On success the media-button receiver is unregistered and
     * registered again, so this app becomes the most recent registrant and receives hardware keys.
     * None of the callers here use the returned boolean.
     */
    private boolean acquireAudioFocus() {
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            try {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            } catch (Exception ignored) {
            }

            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
            return true;
        }
        return false;
    }

    public void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    public void setSourceListId(long sourceListId) {
        this.sourceListId = sourceListId;
    }

    /**
     * The listener gets onStateChanged from updatePlayerStateAndNotify; listenerType is kept only
     * for getListenerType.
     */
    public void setPlaybackListener(PlaybackListener playbackListener, int listenerType) {
        this.playbackListener = playbackListener;
        this.listenerType = listenerType;
    }

    /**
     * Starts no playback and leaves the notification alone. skipTrack sets it just before
     * playSource, so the id lookup and the notification both refer to the new track.
     */
    public void setCurrentSong(Track currentSong) {
        this.currentSong = currentSong;
    }

    /**
     * Ensures a player exists, enters the foreground once, resets the player, installs the
     * listeners and then prepares the file asynchronously; playback starts only in onPrepared.
     */
    public void playSource(String path, long songId) {
        initPlayer();
        // enterForeground builds a notification from currentSong, so a track, blank or real, must
        // already be set; initPlayer guarantees this for a new player.
        enterForeground();
        if (mediaPlayer != null) {
            // reset returns the player to the idle state that setDataSource requires, and drops
            // the previous track's data source.
            resetPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Start, focus and the state update run here because prepareAsync returns
                    // before the player is ready, and starting while it is still preparing is not
                    // a valid player state.
                    mediaPlayer.start();
                    acquireAudioFocus();
                    updatePlayerState(1, 0);

                    try {
                        // The play is added to history only after a successful prepare; a history
                        // failure is logged and playback goes on.
                        playHistory.addToRecent(getCurrentSong());
                    } catch (Exception e) {
                        Log.e("tag", "onprepare");
                        e.printStackTrace();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("tag", "onerror " + what);
                    // Returning true marks the error as handled, so MediaPlayer does not call the
                    // completion listener and no automatic skip follows.
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A track that ends naturally counts as an automatic forward skip, which lets
                    // the repeat modes apply.
                    skipTrack(true, true);
                }
            });

            try {
                boolean isFileExist = false;
                if (!path.equals("")) {
                    String filePath = path.replace("file://", "");
                    File file = new File(filePath);
                    isFileExist = file.exists();
                }
                if (isFileExist) {
                    mediaPlayer.setDataSource(appContext, Uri.parse(path));
                    mediaPlayer.prepareAsync();
                } else {
                    // An empty or missing path marks the track stopped and sends listener state 2,
                    // the only place that value is sent.
                    updatePlayerState(3, 2);
                }
            } catch (Exception e) {
                Log.e("tag", "onset data");
                e.printStackTrace();

            }
        }
    }

    public void setQueue(ArrayList<Track> queue) {
        this.queue.clear();
        this.queue.addAll(queue);
    }

    // repeat mode 3 repeats the current track, 2 wraps around the list
    public void skipTrack(boolean forwardDirection, boolean isAutoSkip) {
        // isAutoSkip is true only when called from completion; user skips from keys and the
        // notification pass false, so they always move, even at the ends of a list.
        boolean playing = true;
        // Id 0 marks the blank track, so skips before any play or after cancel do nothing.
        if (getCurrentSong() == null || getCurrentSong().getId() == 0) {
            return;
        }
        // Replays the loaded track without preparing again, either for repeat-one on an automatic
        // skip or for wrap-around repeat with at most one track queued. startPlayback on a player
        // that has completed restarts from the beginning.
        if (((playSettings.getRepeatMode() == 3) && isAutoSkip)
                || (isAutoSkip && getQueue().size() <= 1 && playSettings.getRepeatMode() == 2)) {

            startPlayback();
            updatePlayerState(1, 0);
        } else if (playSettings.isShuffle()) {
            // Shuffle steps through the shuffle queue and otherwise the queue is used. The index is
            // found by track id: the last match wins, and an unmatched id leaves it at 0.
            setShuffleIndex(0);
            for (int i = 0; i < getShuffleQueue().size(); i++) {
                if (getCurrentSong().getId() == getShuffleQueue().get(i).getId()) {
                    setShuffleIndex(i);
                }
            }

            // Steps when the list has more than one track, when repeat is neither 3 nor 2, or on a
            // user skip. Otherwise a one-track list with repeat on replays in place: for example,
            // a one-entry shuffle queue with repeat 2 on an automatic skip goes to the else
            // branch.
            if ((getShuffleQueue().size() > 1) || (playSettings.getRepeatMode() != 3
                    && playSettings.getRepeatMode() != 2) || (!isAutoSkip)) {
                // At the ends, an automatic skip stops unless repeat is 2, and a user skip wraps.
                // For example, with five tracks at index 4 going forward, an automatic skip with
                // repeat 0 stops, while pressing next moves to index 0.
                if (!forwardDirection) {
                    if (getShuffleIndex() > 0) {
                        setShuffleIndex(getShuffleIndex() - 1);
                    } else if (isAutoSkip && (playSettings.getRepeatMode() != 2)) {
                        playing = false;
                    } else {
                        setShuffleIndex(getShuffleQueue().size() - 1);
                    }
                } else {
                    if (getShuffleIndex() < getShuffleQueue().size() - 1) {
                        setShuffleIndex(getShuffleIndex() + 1);
                    } else if (isAutoSkip && (playSettings.getRepeatMode() != 2)) {
                        playing = false;
                    } else {
                        setShuffleIndex(0);
                    }


                }
                if (playing) {
                    Track curr = getShuffleQueue().get(getShuffleIndex());
                    // A fresh Track is played so the state written through setPlayState lands on this
                    // copy, never on the list entry. getPath() supplies the path handed to
                    // playSource.
                    Track song = new Track(curr.getId(), curr.getTitle(), curr.getArtist(), curr.getPath(), curr.getAlbumArt(), 0, 3);
                    setCurrentSong(song);
                    playSource(curr.getPath(), curr.getId());
                } else {
                    // Stopping only updates the state and the notification, because the player has
                    // already finished the previous track.
                    updatePlayerState(3, 0);
                }
            } else {
                startPlayback();
                updatePlayerState(1, 0);
            }

        } else {
            // Same stepping as the shuffle branch, applied to the queue. With ids [7, 9, 4] and
            // current id 9, a forward skip moves queueIndex from 1 to 2 and plays id 4.
            setQueueIndex(0);
            for (int i = 0; i < getQueue().size(); i++) {
                if (getCurrentSong().getId() == getQueue().get(i).getId()) {
                    setQueueIndex(i);
                }
            }
            if ((getQueue().size() > 1) || (playSettings.getRepeatMode() != 3
                    && playSettings.getRepeatMode() != 2) || (!isAutoSkip)) {
                if (!forwardDirection) {
                    if (getQueueIndex() > 0) {
                        setQueueIndex(getQueueIndex() - 1);
                    } else if (isAutoSkip && (playSettings.getRepeatMode() != 2)) {
                        playing = false;
                    } else {
                        setQueueIndex(getQueue().size() - 1);
                    }
                } else {
                    if (getQueueIndex() < getQueue().size() - 1) {
                        setQueueIndex(getQueueIndex() + 1);
                    } else if (isAutoSkip && (playSettings.getRepeatMode() != 2)) {
                        playing = false;
                    } else {
                        setQueueIndex(0);
                    }


                }
                if (playing) {
                    Track curr = getQueue().get(getQueueIndex());
                    Track song = new Track(curr.getId(), curr.getTitle(), curr.getArtist(), curr.getPath(), curr.getAlbumArt(), 0, 3);
                    setCurrentSong(song);
                    playSource(curr.getPath(), curr.getId());
                } else {
                    updatePlayerState(3, 0);
                }
            } else {
                startPlayback();
                updatePlayerState(1, 0);
            }
        }
    }

    /**
     * Returning null refuses binding; clients reach the service through getInstance instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the live player, which is null after releasePlayer until the next playSource.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setShuffleIndex(int shuffleIndex) {
        this.shuffleIndex = shuffleIndex;
    }

    public void setShuffleQueue(ArrayList<Track> shuffleQueue) {
        this.shuffleQueue.clear();
        this.shuffleQueue.addAll(shuffleQueue);
    }

    public ArrayList<Track> getQueue() {
        return queue;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public ArrayList<Track> getShuffleQueue() {
        return shuffleQueue;
    }

    public Track getCurrentSong() {
        return currentSong;
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public int getShuffleIndex() {
        return shuffleIndex;
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getSourceListId() {
        return sourceListId;
    }

    public int getListenerType() {
        return listenerType;
    }

    /**
     * Guarded by running, so startForeground runs once per run. Cancel clears running, so the next
     * playSource enters the foreground again.
     */
    void enterForeground() {
        if (running)
            return;
        running = true;
        startForeground(notificationId, buildNotification());
    }

    /**
     * Changes the player and audio focus but not the track state or the notification; callers
     * follow with updatePlayerState.
     */
    public void startPlayback() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                acquireAudioFocus();
            }
        }
    }

    public void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                abandonAudioFocus();
            }
        }
    }

    /**
     * Reads isPlaying before acting: a playing player is paused and reported as 2; otherwise
     * playback starts and is reported as 1. The notification is refreshed in both cases.
     */
    public void togglePlayPause() {
        int playState;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
            playState = 2;
        } else {
            startPlayback();
            playState = 1;
        }
        updatePlayerState(playState, 0);
    }

    /**
     * reset is valid from any player state and alone returns the player to idle; stop beforehand
     * halts audio that is still playing.
     */
    public void resetPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }

    /**
     * Order matters here: audioManager and mediaButtonReceiver must exist before initPlayer, which
     * registers the button receiver with them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        playSettings = new PlaySettings(appContext);
        playHistory = new PlaylistDatabase(appContext);
        instance = this;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getApplicationContext(), RemoteControlReceiver.class);
        initPlayer();
    }

    /**
     * Tears down what setup created. The receiver may not be registered, which is why that call
     * sits in a try; after that the player is released, focus is dropped and the media-button
     * receiver is removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception ignored) {

        }
        releasePlayer();
        abandonAudioFocus();
        try {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent is
     * ignored, so a restart comes back with a blank track and empty queues.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * A released player cannot be reused. Nulling the field makes initPlayer create a new player
     * and turns the null-checking methods into no-ops.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Used for focus gain and the media play key. Unlike startPlayback, it also records state 1
     * and refreshes the notification before requesting focus.
     */
    public void resumeWithUpdate() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlayerState(1, 0);
                acquireAudioFocus();
            }
        }
    }

    /**
     * Unlike pausePlayback, it keeps audio focus, so a later focus gain can resume playback
     * through focusListener.
     */
    public void pauseWithUpdate() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayerState(2, 0);
            }
        }
    }

    /**
     * Releases the focus tied to focusListener; after this, the listener gets no further focus
     * changes.
     */
    void abandonAudioFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * Non-static so it can call the service's methods directly. initPlayer creates one instance,
     * and buildNotificationViews registers it.
     */
    public class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.example.musicplayer.ACTION_PLAY_PAUSE")) {

                togglePlayPause();
            } else if (action.equalsIgnoreCase("com.example.musicplayer.ACTION_CANCEL")) {


                // Cancel returns the service to its blank state. The blank track is installed
                // first, so the stopped state below lands on it.
                currentSong = new Track(0, "", "", "", "", 0, 3);
                queue.clear();
                shuffleQueue.clear();
                // No notification is built here, because it is removed just below.
                updatePlayerStateAndNotify(3, 0, false);
                try {
                    MusicService.this.stopForeground(true);
                    running = false;
                } catch (Exception ignored) {
                }
                try {
                    abandonAudioFocus();
                } catch (Exception ignored) {

                }

                try {
                    NotificationManager notifManager = (NotificationManager) MusicService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notifManager.cancel(notificationId);
                } catch (Exception ignored) {

                }
                // Audio is paused, not released, so playSource can later load a new track into the
                // same player.
                pausePlayback();
                try {
                    // After this, notification buttons and screen events stop reaching the service
                    // until the next notification build registers the receiver again.
                    unregisterReceiver(MusicService.this.actionReceiver);
                } catch (Exception ignored) {
                }
            } else if (action.equalsIgnoreCase("com.example.musicplayer.ACTION_OPEN_APP")) {
                Intent playerIntent = new Intent(context, MusicDetailActivity.class);
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(playerIntent);
            } else if (action.equalsIgnoreCase("com.example.musicplayer.ACTION_PREV")) {
                try {
                    MusicService.this.skipTrack(false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equalsIgnoreCase("com.example.musicplayer.ACTION_NEXT")) {
                try {
                    MusicService.this.skipTrack(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    startLockScreen(context);
                }
            }

        }
    }
}
