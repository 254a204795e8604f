/*
 * Binds a playlist's shared tracks to row_song_select rows through SongRowHolder. Each row
 * switches between a play state and a selection state (check box plus drag handle) according to a
 * flag set from outside. A touch on the drag handle hands the holder to the RecycleListener so the
 * activity can start dragging it. Ticks on the check boxes are forwarded to the playlist screen
 * through onTick.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.PlaylistSongsActivity;
import com.velvirix.musicplayer.listener.RecycleListener;
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;

/**
 * The songs of a playlist. A tap plays; in selection mode each row instead shows a check box, on
 * the track's checked flag, and a drag handle.
 */
public class SongAdapter extends RecyclerView.Adapter<SongRowHolder>
        implements SongRowHolder.TickListener {
    /**
     * Shared with the caller by reference and filled by it later.
     */
    private ArrayList<Track> songs;
    private Activity activity;
    private Resources resources;
    private Typeface titleTypeface, artistTypeface;
    private int screenHeight, screenWidth;
    private int sourceId;
    private RecycleListener recycleListener;
    private PlaylistSongsActivity playlistActivity;
    private boolean selectionMode = false;

    public SongAdapter(ArrayList<Track> songs, Activity activity, Resources resources,
                       int screenHeight, int screenWidth,
                       Typeface titleTypeface, Typeface artistTypeface, int sourceId,
                       RecycleListener recycleListener, PlaylistSongsActivity playlistActivity) {
        this.songs = songs;
        this.activity = activity;
        this.resources = resources;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.sourceId = sourceId;
        this.recycleListener = recycleListener;
        this.playlistActivity = playlistActivity;
    }

    /**
     * Reports a tick to the playlist screen.
     */
    @Override
    public void onTick(boolean checked) {
        playlistActivity.updateSelection(checked);
    }

    public void setSelectionMode(boolean selectionMode) {
        // This only sets the flag. Rows already bound keep their look until they are bound again.
        this.selectionMode = selectionMode;
    }

    @Override
    public boolean isSelectionMode() {
        // Read through TickListener: while this is true, a tap on a row ticks its box instead of
        // playing.
        return selectionMode;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_song_select, parent, false);
        final SongRowHolder holder = new SongRowHolder(row, screenHeight, screenWidth,
                titleTypeface, artistTypeface);
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The activity starts dragging this row (type-5 playlists only).
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Only the first touch of a gesture is reported, so each drag hands on the
                    // holder once. The holder is the final one captured at creation.
                    recycleListener.onHolderRecycled(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle and its parents still
                // receive it.
                return false;
            }
        });
        // Wired once per holder, with this playlist's source id.
        holder.listenForTicks(songs, sourceId, resources, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongRowHolder holder, int position) {
        Track track = songs.get(position);
        holder.bind(track, activity, resources);

        // Selection mode shows the box and the drag handle in place of the play state. The
        // playlist screen offers it for user playlists only, the ones that can be reordered.
        if (selectionMode) {
            // Both branches set all three views, because a holder bound in one mode is reused
            // after the mode switches.
            holder.selectCheck.setVisibility(View.VISIBLE);
            holder.selectCheck.setChecked(track.isChecked());
            holder.dragView.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.GONE);
        } else {
            holder.selectCheck.setVisibility(View.GONE);
            holder.dragView.setVisibility(View.GONE);
            holder.playView.setVisibility(View.VISIBLE);
            // The play state is bound only in play mode, where the play icon is shown.
            holder.bindPlayState(track, activity, resources);
        }
    }
}
