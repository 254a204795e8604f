package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The search screen's songs, narrowed by getFilter() to titles or artists containing the text.
 * No match shows the alert in place of the list.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder>
        implements Filterable {
    /**
     * Every song, shared with the caller by reference and filled by it later, so it is read at
     * filter time.
     */
    private ArrayList<Track> songs;
    /**
     * The rows shown: the whole of songs until a filter narrows them.
     */
    private ArrayList<Track> shownSongs;
    private Activity activity;
    private Resources resources;
    private Typeface titleTypeface, artistTypeface;
    private int screenHeight, screenWidth;
    private int sourceId;
    private FastScrollRecyclerView songList;
    private TextView alertText;

    // Padding and size variables for resizing
    private int rowVerticalPadding, rowSmallPadding, dataPadding;
    private int buttonSize, buttonExtraWidth, iconSize;
    private int titleBottomPadding;

    public SongListAdapter(ArrayList<Track> songs, Activity activity, Resources resources,
                           int screenHeight, int screenWidth,
                           Typeface titleTypeface, Typeface artistTypeface, int sourceId,
                           FastScrollRecyclerView songList, TextView alertText) {
        this.songs = songs;
        this.shownSongs = songs;
        this.activity = activity;
        this.resources = resources;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.sourceId = sourceId;
        this.songList = songList;
        this.alertText = alertText;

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
        return shownSongs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_songs, parent, false);
        return new SongViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        Track track = shownSongs.get(position);

        holder.titleView.setText(track.getTitle());
        holder.artistView.setText(QueueAdapter.artistText(track.getArtist(), resources));
        QueueAdapter.bindArt(holder.iconView, track.getAlbumArt(), activity);
        QueueAdapter.bindPlayState(holder.playView, track, activity, resources);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays from the rows shown, so the index matches the filtered list.
                QueueAdapter.playDelayed(v, holder.getAdapterPosition(), sourceId, shownSongs,
                        false, resources);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Track> matches;
                String text = constraint == null ? ""
                        : constraint.toString().toLowerCase(Locale.getDefault());
                if (text.length() == 0) {
                    matches = songs;
                } else {
                    matches = new ArrayList<>();
                    for (Track track : new ArrayList<>(songs)) {
                        if (contains(track.getTitle(), text) || contains(track.getArtist(), text)) {
                            matches.add(track);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownSongs = (ArrayList<Track>) results.values;
                notifyDataSetChanged();

                if (shownSongs.size() == 0) {
                    alertText.setText(resources.getString(R.string.msg_no_search_results));
                    alertText.setVisibility(View.VISIBLE);
                    songList.setVisibility(View.GONE);
                } else {
                    alertText.setVisibility(View.GONE);
                    songList.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Whether value holds the lower-case text, case ignored.
     */
    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }
}
