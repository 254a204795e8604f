/*
 * Extends QueueAdapter with a Filter for the search screen. performFiltering builds a new list of
 * tracks whose title or artist contains the lower-cased query. publishResults replaces the
 * inherited songs field with that list, then shows either the list or the no-results alert.
 * isQueue is passed as false, so a tap plays from whatever list is shown at that moment.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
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
public class SongListAdapter extends QueueAdapter implements Filterable {
    /**
     * Every song, shared with the caller by reference and filled by it later, so it is read at
     * filter time. The rows shown are the whole of it until a filter narrows them.
     */
    private ArrayList<Track> allSongs;
    private FastScrollRecyclerView songList;
    private TextView alertText;

    public SongListAdapter(ArrayList<Track> songs, Activity activity, Resources resources,
                           int screenHeight, int screenWidth,
                           Typeface titleTypeface, Typeface artistTypeface, int sourceId,
                           FastScrollRecyclerView songList, TextView alertText) {
        super(songs, activity, resources, screenHeight, screenWidth, titleTypeface,
                artistTypeface, false, sourceId);
        // At first allSongs and songs are the same list. After a filter, songs points to the
        // matches, while allSongs keeps the caller's list.
        this.allSongs = songs;
        this.songList = songList;
        this.alertText = alertText;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Track> matches;
                // A null query counts as empty. Lower-casing uses the default locale, the same as
                // contains() below.
                String text = constraint == null ? ""
                        : constraint.toString().toLowerCase(Locale.getDefault());
                if (text.length() == 0) {
                    // An empty query returns the full list itself, not a copy, so the shown rows
                    // again share the caller's list.
                    matches = allSongs;
                } else {
                    matches = new ArrayList<>();
                    // Iterates over a copy, since Filter runs this on a worker thread while the
                    // caller may still be filling allSongs.
                    for (Track track : new ArrayList<>(allSongs)) {
                        // For example, the query "Bea" becomes "bea". It matches a title "Beat It"
                        // or an artist "The Beatles", but not "Abbey".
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
                // publishResults runs on the UI thread, so the list the adapter reads is swapped
                // there before the rebind.
                songs = (ArrayList<Track>) results.values;
                notifyDataSetChanged();

                // An empty library with an empty query also gets here and shows the no-results
                // alert.
                if (songs.size() == 0) {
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
        // A null title or artist never matches.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }
}
