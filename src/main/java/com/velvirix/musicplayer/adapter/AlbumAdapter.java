/*
 * Binds each Album in the shared list to a row_album card whose sizes come from the screen
 * dimensions, computed once in the constructor. The holders read those sizes when they are built,
 * so computeSizes must run before any holder exists. A tap looks up the album at the holder's
 * current position and passes it to openAlbum. openAlbum sets AlbumDetailActivity's static home
 * reference, starts that activity with the album as an extra, then asks the home activity for an
 * ad. getSectionName gives the fast scroller a letter for each position.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.AlbumDetailActivity;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.model.Album;
import com.velvirix.musicplayer.widget.ImageLoader;
import com.velvirix.musicplayer.widget.fastscroll.SectionIndexer;

import java.util.ArrayList;

/**
 * The albums tab's cards: art, name and artist. A tap opens the album's songs.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>
        implements SectionIndexer {
    /**
     * Shared with the caller by reference and filled by it later.
     */
    private ArrayList<Album> albums;
    private Activity activity;
    private Resources resources;
    private Typeface titleTypeface, artistTypeface;
    private int screenHeight, screenWidth;
    private HomeActivity homeActivity;

    // Padding and size variables for resizing
    private int cardPadding, textPadding, artSize;

    public AlbumAdapter(ArrayList<Album> albums, Activity activity, Resources resources,
                        int screenHeight, int screenWidth,
                        Typeface titleTypeface, Typeface artistTypeface,
                        HomeActivity homeActivity) {
        this.albums = albums;
        this.activity = activity;
        this.resources = resources;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.homeActivity = homeActivity;

        // Stays in the constructor: every AlbumViewHolder reads cardPadding, textPadding and
        // artSize as it is built, and they are 0 until this runs.
        computeSizes();
    }

    /**
     * Card sizes, paddings, typefaces and the tap listener are set once here, not on every bind.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        ImageView artView;
        TextView nameView, artistView;

        AlbumViewHolder(View row) {
            super(row);
            mainLayout = row.findViewById(R.id.layout_main);
            mainLayout.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);

            artView = row.findViewById(R.id.img_album_art);
            // Width and height both take artSize, so the art is always square whatever the image's
            // shape.
            artView.getLayoutParams().width = artSize;
            artView.getLayoutParams().height = artSize;

            nameView = row.findViewById(R.id.txt_album_name);
            nameView.setTypeface(titleTypeface);
            nameView.setPadding(0, textPadding, 0, 0);

            artistView = row.findViewById(R.id.txt_artist_name);
            artistView.setTypeface(artistTypeface);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped, not when the holder was made, so a
                    // recycled holder opens the album it is bound to now.
                    openAlbum(albums.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Three cards a row: the art fills a card, less the card padding on each side.
     */
    private void computeSizes() {
        // Truncated to whole pixels. For example, a height of 1920 gives (int) 15.99 = 15.
        textPadding = (int) (screenHeight * 0.833 / 100);

        // For a width of 1080: cardPadding = (int) 16.88 = 16 and artSize = (int) 303.75 = 303.
        // Three cards then take 3 × (303 + 2 × 16) = 1005 pixels, within the 1080.
        cardPadding = (int) (screenWidth * 1.563 / 100);
        artSize = (int) (screenWidth * 28.125 / 100);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_album, parent, false);
        return new AlbumViewHolder(row);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = albums.get(position);

        holder.nameView.setText(album.getName());
        // The artist goes through the same helper the song rows use, so albums and songs show an
        // artist the same way.
        holder.artistView.setText(SongRowHolder.artistText(album.getArtist(), resources));

        ImageLoader.loadArt(activity, album.getAlbumArt(), R.drawable.large_no_image, holder.artView);
    }

    /**
     * Opens the album's songs and hands on the home reference.
     */
    private void openAlbum(Album album) {
        // This is a static field, not an intent extra, so it is set before startActivity and is
        // shared by every AlbumDetailActivity. Only the album travels in the intent.
        AlbumDetailActivity.homeInstance = homeActivity;
        Intent intent = new Intent(activity, AlbumDetailActivity.class);
        // The Album goes into the intent as an extra, so it must be Parcelable or Serializable.
        intent.putExtra(AlbumDetailActivity.extraAlbumKey, album);
        activity.startActivity(intent);
        // Called right after startActivity, so the slide applies to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The album screen has already been started, so an exception from the ad call is caught
        // and cannot undo or interrupt the navigation.
        try {
            if (homeActivity != null)
                homeActivity.showAdIfDue();
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getSectionName(int position) {
        String albumName = albums.get(position).getName();
        // A null or empty name has no first character, so it goes under "#" before charAt is
        // reached.
        if (albumName == null || albumName.length() == 0) {
            return "#";
        }
        String name = String.valueOf(albumName.charAt(0));
        // Only ASCII letters get their own section. Digits, symbols and other scripts are grouped
        // under "#".
        if (!name.matches("[a-zA-Z]")) {
            // For example, "abba" gives "a", then "A"; "9 Lives" and "Été" both give "#".
            name = "#";
        }

        return name.toUpperCase();
    }
}
