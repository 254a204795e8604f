/*
 * Shows the shared track list in row_song_select rows, each with a check box. Each holder is wired
 * once with listenForTicks, receiving the list, source 0, resources and this adapter as its
 * TickListener. Because isSelectionMode always returns true, a tap toggles the row's box, and
 * onTick forwards each change to the add-songs screen. Each bind restores the box from the track's
 * checked flag, so recycled rows show the right state.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;

/**
 * The add-songs screen's rows: a check box a song, on the track's checked flag. A tap on the row
 * toggles its box.
 */
public class SelectableSongAdapter
        extends RecyclerView.Adapter<SongRowHolder> implements SongRowHolder.TickListener {
    /**
     * Shared with the caller by reference and filled by it later.
     */
    private ArrayList<Track> songs;
    private Activity activity;
    private Resources resources;
    private Typeface titleTypeface, artistTypeface;
    private int screenHeight, screenWidth;
    private AddToSongListActivity addActivity;

    public SelectableSongAdapter(ArrayList<Track> songs, Activity activity, Resources resources,
                                 int screenHeight, int screenWidth,
                                 Typeface titleTypeface, Typeface artistTypeface,
                                 AddToSongListActivity addActivity) {
        this.songs = songs;
        this.activity = activity;
        this.resources = resources;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.addActivity = addActivity;
    }

    /**
     * Every row ticks: a tap on it never plays.
     */
    @Override
    public boolean isSelectionMode() {
        return true;
    }

    /**
     * Reports a tick to the add-songs screen.
     */
    @Override
    public void onTick(boolean checked) {
        addActivity.updateSelectionState(checked);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This uses the same row layout as SongAdapter, so the views unused here are hidden below.
        View row = LayoutInflater.from(activity).inflate(R.layout.row_song_select, parent, false);
        SongRowHolder holder = new SongRowHolder(row, screenHeight, screenWidth,
                titleTypeface, artistTypeface);
        // The play icon and the drag handle of the shared row layout are not used here.
        holder.playView.setVisibility(View.GONE);
        // Hidden once at creation. Nothing in onBindViewHolder shows them again.
        holder.dragView.setVisibility(View.GONE);
        // Tick handling is wired once per holder, not on each bind, with 0 as the source id.
        holder.listenForTicks(songs, 0, resources, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongRowHolder holder, int position) {
        Track track = songs.get(position);
        holder.bind(track, activity, resources);
        // Set on every bind, because a recycled holder's box otherwise keeps the state of the
        // track it showed before.
        holder.selectCheck.setChecked(track.isChecked());
    }
}
