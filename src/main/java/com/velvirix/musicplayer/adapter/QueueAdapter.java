/*
 * Binds tracks to row_songs rows through SongRowHolder, which sizes the row and shows the text and
 * the play state. Every bind installs a click listener. On a tap, the listener passes the holder's
 * position, sourceId, the list and isQueue to SongRowHolder.playDelayed. songs and resources are
 * package-visible so that SongListAdapter can replace the shown list and read strings.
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
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;

/**
 * Song rows without ads: the songs of an album, or the service's queue on the player and lock
 * screens; SongListAdapter narrows them for the search screen.
 */
public class QueueAdapter extends RecyclerView.Adapter<SongRowHolder> {
    /**
     * The rows shown, shared with the caller by reference. When isQueue is set it is the
     * service's queue itself.
     */
    ArrayList<Track> songs;
    private Activity activity;
    Resources resources;
    private Typeface titleTypeface, artistTypeface;
    private int screenHeight, screenWidth;
    private boolean isQueue;
    private int sourceId;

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
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_songs, parent, false);
        // Screen sizes and typefaces go to the holder once, when it is created, not on each bind.
        return new SongRowHolder(row, screenHeight, screenWidth, titleTypeface, artistTypeface);
    }

    @Override
    public void onBindViewHolder(final SongRowHolder holder, int position) {
        Track track = songs.get(position);
        holder.bind(track, activity, resources);
        // The play state is refreshed on every bind, because which track is playing changes while
        // rows stay on screen.
        holder.bindPlayState(track, activity, resources);

        // A new listener replaces the old one on every bind. It captures the holder, not the
        // position, so a row that has moved still plays the right song.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // songs is read at tap time. In SongListAdapter it is then the filtered list being
                // shown, and the position indexes that list.
                SongRowHolder.playDelayed(v, holder.getAdapterPosition(), sourceId, songs, isQueue,
                        resources);
            }
        });
    }
}
