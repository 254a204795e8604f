package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Song rows without ads: the songs of an album, or the service's queue on the player and lock
 * screens. The shared row binding of the song lists (art, play state, a delayed tap) lives here as
 * package-private helpers.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.SongViewHolder> {
    /**
     * Shared with the caller by reference. When isQueue is set it is the service's queue itself.
     */
    private ArrayList<Track> songs;
    private Activity activity;
    private Resources resources;
    private Typeface titleTypeface, artistTypeface;
    private int screenHeight, screenWidth;
    private boolean isQueue;
    private int sourceId;

    // Padding and size variables for resizing
    private int rowVerticalPadding, rowSmallPadding, dataPadding;
    private int buttonSize, buttonExtraWidth, iconSize;
    private int titleBottomPadding;

    public QueueAdapter(ArrayList<Track> songs, Activity activity, Resources resources,
                        int screenHeight, int screenWidth,
                        Typeface titleTypeface, Typeface artistTypeface,
                        boolean isQueue, int sourceId) {
        this.songs = songs;
        this.activity = activity;
        this.resources = resources;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.isQueue = isQueue;
        this.sourceId = sourceId;

        // Must run before any holder is built, because the holder constructor reads these sizes.
        computeSizes();
    }

    /**
     * Row sizes, paddings and typefaces are applied once here, not on every bind.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout, dataLayout;
        ImageView iconView, playView;
        TextView titleView, artistView;

        SongViewHolder(View row) {
            super(row);
            mainLayout = row.findViewById(R.id.layout_main);
            mainLayout.setPadding(0, rowVerticalPadding, 0, rowVerticalPadding);

            iconView = row.findViewById(R.id.img_icon);
            iconView.getLayoutParams().width = iconSize;
            iconView.getLayoutParams().height = iconSize;

            dataLayout = row.findViewById(R.id.layout_data);
            dataLayout.setPadding(buttonExtraWidth, 0, dataPadding, 0);
            titleView = row.findViewById(R.id.txt_song_name);
            titleView.setTypeface(titleTypeface);
            titleView.setPadding(0, 0, 0, titleBottomPadding);

            artistView = row.findViewById(R.id.txt_artist_name);
            artistView.setTypeface(artistTypeface);

            playView = row.findViewById(R.id.img_play);
            playView.getLayoutParams().width = buttonSize - rowSmallPadding;
            playView.getLayoutParams().height = buttonSize - rowSmallPadding;
            playView.setPadding(dataPadding, dataPadding, dataPadding, dataPadding);
        }
    }

    /**
     * The same screen percentages as SongAdapter2's song rows.
     */
    private void computeSizes() {
        titleBottomPadding = (int) (screenHeight * 0.416 / 100);
        rowVerticalPadding = (int) (screenHeight * 2.083 / 100);

        rowSmallPadding = (int) (screenWidth * 1.563 / 100);
        dataPadding = (int) (screenWidth * 3.125 / 100);
        buttonExtraWidth = (int) (screenWidth * 4.688 / 100);
        buttonSize = (int) (screenWidth * 12.5 / 100);
        iconSize = (int) (screenWidth * 18.75 / 100);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_songs, parent, false);
        return new SongViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        Track track = songs.get(position);

        holder.titleView.setText(track.getTitle());
        holder.artistView.setText(artistText(track.getArtist(), resources));
        bindArt(holder.iconView, track.getAlbumArt(), activity);
        bindPlayState(holder.playView, track, activity, resources);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playDelayed(v, holder.getAdapterPosition(), sourceId, songs, isQueue, resources);
            }
        });
    }

    /**
     * The artist, or the unknown-artist text when there is none.
     */
    static String artistText(String artist, Resources resources) {
        if (artist == null || artist.equals("")) {
            return resources.getString(R.string.artist_unknown);
        }
        return artist;
    }

    /**
     * Loads a row's art, or shows the row placeholder when there is none. A literal "null" string
     * is treated the same as missing art.
     */
    static void bindArt(ImageView iconView, String albumArt, Activity activity) {
        if (albumArt == null || albumArt.equalsIgnoreCase("null") || albumArt.equals("")) {
            iconView.setImageResource(R.drawable.row_no_image);
        } else {
            ImageLoader.with(activity)
                    .load(albumArt)
                    .placeholder(R.drawable.row_no_image)
                    .into(iconView);
        }
    }

    /**
     * Shows the playing animation or the stop icon on the service's current song, and the play
     * icon on any other row.
     */
    static void bindPlayState(ImageView playView, Track track, Activity activity,
                              Resources resources) {
        Track current = MusicService.getInstance() == null ? null
                : MusicService.getInstance().getCurrentSong();
        if (current != null && current.getId() == track.getId()) {
            // A year of 1 on the current song means playing; any other value shows the stop icon.
            if (current.getYear() == 1) {
                // Clears the tint a recycled row may carry, so the animation draws untinted.
                playView.setColorFilter(null);
                ImageLoader.with(activity).load(R.raw.play_anim).into(playView);
            } else {
                playView.setImageResource(R.drawable.play_stop);
                playView.setColorFilter(resources.getColor(R.color.colorimageblue),
                        PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            playView.setImageResource(R.drawable.row_play);
            playView.setColorFilter(resources.getColor(R.color.colorimage),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Plays songs[index] once the ripple animation has shown. A list that is already the
     * service's queue is not handed back to it; any other list goes through playTrackAt.
     */
    static void playDelayed(View row, final int index, final int sourceId,
                            final ArrayList<Track> songs, final boolean isQueue,
                            Resources resources) {
        row.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecked when the delay ends, because the list may have changed meanwhile.
                if (index < 0 || index >= songs.size()) {
                    return;
                }
                Track track = songs.get(index);
                if (!isQueue) {
                    DialogUtils.playTrackAt(index, sourceId, songs, false);
                }
                MusicService.getInstance().setCurrentSong(new Track(track.getId(),
                        track.getTitle(), track.getArtist(), track.getAlbum(),
                        track.getAlbumArt(), index, 3));
                MusicService.getInstance().playSource(track.getAlbum(), track.getId());
            }
        }, resources.getInteger(R.integer.ripple_anim_delay));
    }
}
