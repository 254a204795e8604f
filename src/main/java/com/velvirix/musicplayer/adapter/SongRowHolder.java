/*
 * Sizes a song row's views from screen percentages once, when the holder is built, then fills the
 * row on each bind. bind sets the text and art, and bindPlayState compares the row's track with
 * MusicService's current song to pick the play icon. listenForTicks wires the check box and the
 * row taps of a selection row. A plain tap goes to playDelayed, which waits for the ripple, hands
 * the list to DialogUtils.playTrackAt and starts the song on the service. The songs list is read
 * by position when a tap happens, so it must stay in step with the adapter.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.ImageLoader;

import java.util.ArrayList;

/**
 * A song row of the ad-free song lists: row_songs, or row_song_select with its check box and drag
 * handle. Sizes, paddings and typefaces are applied once here, with the same screen percentages
 * as SongAdapter2's song rows, and the binding the lists share lives here too.
 */
class SongRowHolder extends RecyclerView.ViewHolder {
    /**
     * Views are found once in the constructor. playView, dragView and selectCheck stay null when
     * the inflated layout lacks them.
     */
    LinearLayout mainLayout, dataLayout;
    ImageView iconView, playView, dragView;
    TextView titleView, artistView;
    CheckBox selectCheck;

    SongRowHolder(View row, int screenHeight, int screenWidth,
                  Typeface titleTypeface, Typeface artistTypeface) {
        super(row);
        // All sizes are pixels truncated from percentages. On 1080x1920 the row padding is 39, the
        // title's bottom padding 7, the icon 202 square and the data padding 33.
        int titleBottomPadding = (int) (screenHeight * 0.416 / 100);
        int rowVerticalPadding = (int) (screenHeight * 2.083 / 100);
        int rowSmallPadding = (int) (screenWidth * 1.563 / 100);
        int dataPadding = (int) (screenWidth * 3.125 / 100);
        int buttonExtraWidth = (int) (screenWidth * 4.688 / 100);
        int buttonSize = (int) (screenWidth * 12.5 / 100);
        int iconSize = (int) (screenWidth * 18.75 / 100);

        mainLayout = row.findViewById(R.id.layout_main);
        mainLayout.setPadding(0, rowVerticalPadding, 0, rowVerticalPadding);

        iconView = row.findViewById(R.id.img_icon);
        iconView.getLayoutParams().width = iconSize;
        iconView.getLayoutParams().height = iconSize;

        dataLayout = row.findViewById(R.id.layout_data);
        // The left inset of the text block is 50 on a 1080-wide screen.
        dataLayout.setPadding(buttonExtraWidth, 0, dataPadding, 0);
        titleView = row.findViewById(R.id.txt_song_name);
        titleView.setTypeface(titleTypeface);
        titleView.setPadding(0, 0, 0, titleBottomPadding);

        artistView = row.findViewById(R.id.txt_artist_name);
        artistView.setTypeface(artistTypeface);

        playView = row.findViewById(R.id.img_play);
        dragView = row.findViewById(R.id.img_drag);
        // Either button may be missing from the inflated layout, so a null one is skipped rather
        // than sized.
        for (ImageView button : new ImageView[]{playView, dragView}) {
            if (button != null) {
                // Square buttons of 135 minus 16, so 119 on a 1080-wide screen. The 33 padding on
                // every side leaves 53 for the image.
                button.getLayoutParams().width = buttonSize - rowSmallPadding;
                button.getLayoutParams().height = buttonSize - rowSmallPadding;
                button.setPadding(dataPadding, dataPadding, dataPadding, dataPadding);
            }
        }

        // Only row_song_select has the check box.
        selectCheck = row.findViewById(R.id.check_select);
        if (selectCheck != null) {
            selectCheck.setPadding(0, 0, rowSmallPadding, 0);
        }
    }

    /**
     * Title, artist (the unknown-artist text when there is none) and art (the row placeholder
     * when there is none).
     */
    void bind(Track track, Activity activity, Resources resources) {
        // Only content changes per bind. Sizes were fixed in the constructor and carry over when
        // the row is recycled.
        titleView.setText(track.getTitle());
        artistView.setText(artistText(track.getArtist(), resources));
        ImageLoader.loadArt(activity, track.getAlbumArt(), R.drawable.row_no_image, iconView);
    }

    /**
     * The artist, or the unknown-artist text when there is none.
     */
    static String artistText(String artist, Resources resources) {
        // A blank but non-empty artist, such as a single space, is returned as it is.
        if (artist == null || artist.equals("")) {
            return resources.getString(R.string.artist_unknown);
        }
        return artist;
    }

    /**
     * Shows the playing animation or the stop icon on the service's current song, and the play
     * icon on any other row.
     */
    void bindPlayState(Track track, Activity activity, Resources resources) {
        Track current = MusicService.getInstance().getCurrentSong();
        // Matched by id alone, so the same song listed twice marks both rows.
        if (current.getId() == track.getId()) {
            // A play state of 1 on the current song means playing; any other value shows the stop
            // icon.
            if (current.getPlayState() == 1) {
                // Clears the tint a recycled row may carry, so the animation draws untinted.
                playView.setColorFilter(null);
                ImageLoader.with(activity).load(R.raw.play_anim).into(playView);
            } else {
                playView.setImageResource(R.drawable.play_stop);
                playView.setColorFilter(resources.getColor(R.color.colorimageblue),
                        PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // Every other row is reset explicitly, since a recycled row may still show the
            // animation or the blue stop icon.
            playView.setImageResource(R.drawable.row_play);
            playView.setColorFilter(resources.getColor(R.color.colorimage),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A screen's side of row_song_select's ticks.
     */
    interface TickListener {
        /**
         * Whether a tap on the row ticks its box; when not, the tap plays the row's song.
         */
        boolean isSelectionMode();

        /**
         * A tick, already stored on the row's track (its checked flag).
         */
        void onTick(boolean checked);
    }

    /**
     * The check box, and a tap on the row in selection mode, store the tick on the row's track
     * and report it; a tap on the row otherwise plays it from songs.
     */
    void listenForTicks(final ArrayList<Track> songs, final int sourceId,
                        final Resources resources, final TickListener listener) {
        // Call only on row_song_select rows, because selectCheck is dereferenced at once and is
        // null on row_songs. The position is read when the tap happens, not when the listener is
        // wired, so it follows moves made since the bind.
        selectCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The track is updated before the listener hears of it, as onTick expects.
                songs.get(getAdapterPosition()).setChecked(selectCheck.isChecked());
                listener.onTick(selectCheck.isChecked());
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection mode is asked on every tap, so switching modes needs no rewiring.
                if (listener.isSelectionMode()) {
                    // Toggles the box, which stores and reports the tick.
                    selectCheck.performClick();
                } else {
                    // isQueue is false, so the shown list is always handed to the service as a new
                    // queue.
                    playDelayed(v, getAdapterPosition(), sourceId, songs, false, resources);
                }
            }
        });
    }

    /**
     * Plays songs[index] once the ripple animation has shown. A list that is already the
     * service's queue is not handed back to it; any other list goes through playTrackAt.
     */
    static void playDelayed(View row, final int index, final int sourceId,
                            final ArrayList<Track> songs, final boolean isQueue,
                            Resources resources) {
        // The delay is the ripple_anim_delay integer resource. index is fixed now, while songs is
        // read only when the delay ends.
        row.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecked when the delay ends, because the list may have changed meanwhile.
                if (index < 0 || index >= songs.size()) {
                    return;
                }
                Track track = songs.get(index);
                if (!isQueue) {
                    // playTrackAt copies songs into the service's queue before the current song is
                    // set from the same index.
                    DialogUtils.playTrackAt(index, sourceId, songs, false);
                }
                // A fresh Track with playOrder set to the list index and play state 3, stopped.
                // This constructor leaves its album id 0.
                MusicService.getInstance().setCurrentSong(new Track(track.getId(),
                        track.getTitle(), track.getArtist(), track.getPath(),
                        track.getAlbumArt(), index, 3));
                // Starts playback by path, passing the song's id along.
                MusicService.getInstance().playSource(track.getPath(), track.getId());
            }
        }, resources.getInteger(R.integer.ripple_anim_delay));
    }
}
