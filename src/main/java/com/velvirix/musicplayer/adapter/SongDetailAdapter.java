/*
 * Binds SongDetailItem pairs to row_song_detail rows, a label above its value. The paddings are
 * computed once from the screen height and applied when each holder is built, so computeSizes must
 * run first. At bind time, a missing value is shown as empty text.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.model.SongDetailItem;

import java.util.ArrayList;

/**
 * The song details screen's rows: a label above its value.
 */
public class SongDetailAdapter extends RecyclerView.Adapter<SongDetailAdapter.DetailViewHolder> {
    private ArrayList<SongDetailItem> items;
    private Activity activity;
    private Typeface labelTypeface, valueTypeface;
    private int screenHeight;

    // Padding variables for resizing
    private int rowVerticalPadding, labelBottomPadding;

    public SongDetailAdapter(ArrayList<SongDetailItem> items, Activity activity,
                             Resources resources, int screenHeight, int screenWidth,
                             Typeface labelTypeface, Typeface valueTypeface) {
        this.items = items;
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.labelTypeface = labelTypeface;
        this.valueTypeface = valueTypeface;

        // Must stay here: DetailViewHolder reads both paddings as it is built, and they are 0
        // until this runs.
        computeSizes();
    }

    /**
     * Paddings and typefaces are applied once here, not on every bind.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        TextView labelView, valueView;

        DetailViewHolder(View row) {
            super(row);
            mainLayout = row.findViewById(R.id.layout_main);
            // Only vertical padding is set. The horizontal spacing comes from the layout.
            mainLayout.setPadding(0, rowVerticalPadding, 0, rowVerticalPadding);

            labelView = row.findViewById(R.id.txt_label);
            labelView.setTypeface(labelTypeface);
            labelView.setPadding(0, 0, 0, labelBottomPadding);

            valueView = row.findViewById(R.id.txt_value);
            valueView.setTypeface(valueTypeface);
        }
    }

    private void computeSizes() {
        // For a height of 1920: labelBottomPadding = (int) 7.99 = 7 and rowVerticalPadding = (int)
        // 30.01 = 30.
        labelBottomPadding = (int) (screenHeight * 0.416 / 100);
        rowVerticalPadding = (int) (screenHeight * 1.563 / 100);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_song_detail, parent, false);
        return new DetailViewHolder(row);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        SongDetailItem item = items.get(position);
        holder.labelView.setText(item.getLabel());

        // A missing tag may come as null or, joined to "", as the text "null": both show empty.
        String value = item.getValue();
        // The comparison is exact and case-sensitive: "null" is blanked, but "NULL" is shown as it
        // is.
        if (value == null || value.equals("null")) {
            value = "";
        }
        // Text is always set, even when empty, so a recycled row never keeps an earlier value.
        holder.valueView.setText(value);
    }
}
