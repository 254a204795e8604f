package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.PlaylistSongsActivity;
import com.velvirix.musicplayer.listener.RecycleListener;
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;

/**
 * The songs of a playlist. A tap plays; in selection mode each row instead shows a check box, on
 * the track's favorite flag, and a drag handle.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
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

    // Padding and size variables for resizing
    private int rowVerticalPadding, rowSmallPadding, dataPadding;
    private int buttonSize, buttonExtraWidth, iconSize;
    private int titleBottomPadding;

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

        computeSizes();
    }

    /**
     * Row sizes, paddings, typefaces and listeners are set once here, not on every bind.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout, dataLayout;
        ImageView iconView, playView, dragView;
        TextView titleView, artistView;
        CheckBox selectCheck;

        SongViewHolder(View row) {
            super(row);
            mainLayout = row.findViewById(R.id.layout_main);
            mainLayout.setPadding(0, rowVerticalPadding, 0, rowVerticalPadding);

            selectCheck = row.findViewById(R.id.check_select);
            selectCheck.setPadding(0, 0, rowSmallPadding, 0);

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

            dragView = row.findViewById(R.id.img_drag);
            dragView.getLayoutParams().width = buttonSize - rowSmallPadding;
            dragView.getLayoutParams().height = buttonSize - rowSmallPadding;
            dragView.setPadding(dataPadding, dataPadding, dataPadding, dataPadding);
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The activity starts dragging this row (type-5 playlists only).
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        recycleListener.onHolderRecycled(SongViewHolder.this);
                    }
                    return false;
                }
            });

            selectCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(SongViewHolder.this, selectCheck.isChecked());
                }
            });

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        // In selection mode a tap on the row toggles its box.
                        selectCheck.setChecked(!selectCheck.isChecked());
                        markSelected(SongViewHolder.this, selectCheck.isChecked());
                    } else {
                        QueueAdapter.playDelayed(v, getAdapterPosition(), sourceId, songs, false,
                                resources);
                    }
                }
            });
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

    /**
     * Stores the tick on the row's track and reports it to the playlist screen.
     */
    private void markSelected(SongViewHolder holder, boolean checked) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= songs.size()) {
            return;
        }
        songs.get(position).setFavorite(checked);
        playlistActivity.updateSelection(checked);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_song_select, parent, false);
        return new SongViewHolder(row);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Track track = songs.get(position);

        holder.titleView.setText(track.getTitle());
        holder.artistView.setText(QueueAdapter.artistText(track.getArtist(), resources));
        QueueAdapter.bindArt(holder.iconView, track.getAlbumArt(), activity);

        // Selection mode shows the box and the drag handle in place of the play state. The
        // playlist screen offers it for user playlists only, the ones that can be reordered.
        if (selectionMode) {
            holder.selectCheck.setVisibility(View.VISIBLE);
            holder.selectCheck.setChecked(track.isFavorite());
            holder.dragView.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.GONE);
        } else {
            holder.selectCheck.setVisibility(View.GONE);
            holder.dragView.setVisibility(View.GONE);
            holder.playView.setVisibility(View.VISIBLE);
            QueueAdapter.bindPlayState(holder.playView, track, activity, resources);
        }
    }
}
