/*
 * Backs a list of playlist names for the add-to-playlist picker, reading the shared PlaylistEntry
 * list. Row paddings come once from the screen size. getItem returns the entry and getItemId
 * returns its playlist id, so an item-click listener receives the playlist id directly as its id
 * argument.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.PlaylistEntry;

import java.util.ArrayList;

/**
 * The add-to-playlist picker's list: one playlist name a row.
 */
public class PlaylistPickerAdapter extends BaseAdapter {
    /**
     * Shared with the caller by reference and filled by it later.
     */
    private ArrayList<PlaylistEntry> playlists;
    private Activity activity;
    private int screenHeight, screenWidth;

    // Padding variables for resizing
    private int rowVerticalPadding, rowSidePadding;

    public PlaylistPickerAdapter(Activity activity, int screenHeight, int screenWidth,
                                 ArrayList<PlaylistEntry> playlists) {
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.playlists = playlists;

        computeSizes();
    }

    private void computeSizes() {
        // For a height of 1920 and a width of 1080: rowVerticalPadding = (int) 39.99 = 39 and
        // rowSidePadding = (int) 33.75 = 33.
        rowVerticalPadding = (int) (screenHeight * 2.083 / 100);
        rowSidePadding = (int) (screenWidth * 3.125 / 100);
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The playlist id itself is returned, not the position.
        return playlists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        // A recycled row keeps its padding and typeface, so they are set on a new row only.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.row_playlist_picker, parent, false);
            nameView = convertView.findViewById(R.id.txt_playlist_name);
            nameView.setPadding(rowSidePadding, rowVerticalPadding, rowSidePadding,
                    rowVerticalPadding);
            // The typeface is fetched from DialogUtils for each new row only. A reused row keeps
            // the one it already has.
            nameView.setTypeface(DialogUtils.getRegularTypeface(activity));
        } else {
            // There is no cached holder, so the view is looked up again on every reuse.
            nameView = convertView.findViewById(R.id.txt_playlist_name);
        }
        nameView.setText(playlists.get(position).getName());

        return convertView;
    }
}
