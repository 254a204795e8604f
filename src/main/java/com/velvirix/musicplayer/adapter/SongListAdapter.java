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
public class SongListAdapter extends RecyclerView.Adapter<SongRowHolder>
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
    }

    @Override
    public int getItemCount() {
        return shownSongs.size();
    }

    @Override
    public SongRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_songs, parent, false);
        return new SongRowHolder(row, screenHeight, screenWidth, titleTypeface, artistTypeface);
    }

    @Override
    public void onBindViewHolder(final SongRowHolder holder, int position) {
        Track track = shownSongs.get(position);
        holder.bind(track, activity, resources);
        holder.bindPlayState(track, activity, resources);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays from the rows shown, so the index matches the filtered list.
                SongRowHolder.playDelayed(v, holder.getAdapterPosition(), sourceId, shownSongs,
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
