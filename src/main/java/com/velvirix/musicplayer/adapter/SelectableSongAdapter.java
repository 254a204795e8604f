package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;

/**
 * The add-songs screen's rows: a check box a song, on the track's favorite flag. A tap on the row
 * toggles its box.
 */
public class SelectableSongAdapter
        extends RecyclerView.Adapter<SelectableSongAdapter.SongViewHolder> {
    /**
     * Shared with the caller by reference and filled by it later.
     */
    private ArrayList<Track> songs;
    private Activity activity;
    private Resources resources;
    private Typeface titleTypeface, artistTypeface;
    private int screenHeight, screenWidth;
    private AddToSongListActivity addActivity;

    // Padding and size variables for resizing
    private int rowVerticalPadding, rowSmallPadding, dataPadding;
    private int buttonExtraWidth, iconSize;
    private int titleBottomPadding;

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

        computeSizes();
    }

    /**
     * Row sizes, paddings, typefaces and listeners are set once here, not on every bind. The
     * play icon and the drag handle of the shared row layout are not used here.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout, dataLayout;
        ImageView iconView;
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

            row.findViewById(R.id.img_play).setVisibility(View.GONE);
            row.findViewById(R.id.img_drag).setVisibility(View.GONE);

            selectCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(SongViewHolder.this, selectCheck.isChecked());
                }
            });

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCheck.setChecked(!selectCheck.isChecked());
                    markSelected(SongViewHolder.this, selectCheck.isChecked());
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
        iconSize = (int) (screenWidth * 18.75 / 100);
    }

    /**
     * Stores the tick on the row's track and reports it to the add-songs screen.
     */
    private void markSelected(SongViewHolder holder, boolean checked) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= songs.size()) {
            return;
        }
        songs.get(position).setFavorite(checked);
        addActivity.updateSelectionState(checked);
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
        holder.selectCheck.setChecked(track.isFavorite());
    }
}
