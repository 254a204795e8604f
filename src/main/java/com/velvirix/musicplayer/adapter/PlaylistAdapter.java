/*
 * Binds PlaylistEntry items to row_playlist cards whose sizes come from the screen dimensions,
 * computed once in the constructor. A tap on a card sets PlaylistSongsActivity's static home
 * reference and opens it with the playlist's id, type and name. The options icon shows only on
 * type-5 playlists. It opens a popup whose rename and delete items go through DialogUtils dialogs
 * to PlaylistDatabase. The shared list and the cards change only when the database call reports
 * success, followed by notifyDataSetChanged.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.PlaylistSongsActivity;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.listener.ConfirmCallback;
import com.velvirix.musicplayer.listener.PlaylistListener;
import com.velvirix.musicplayer.model.PlaylistEntry;
import com.velvirix.musicplayer.widget.ImageLoader;

import java.util.ArrayList;

/**
 * The playlists tab's cards: cover, name and song count. A tap opens the playlist; a user
 * playlist's card also offers rename and delete.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    /**
     * Shared with the caller by reference and filled by it later.
     */
    private ArrayList<PlaylistEntry> playlists;
    private Activity activity;
    private Resources resources;
    private Typeface titleTypeface, bodyTypeface;
    private int screenHeight, screenWidth;
    private HomeActivity homeActivity;

    // Padding and size variables for resizing
    private int cardPadding, textPadding, coverSize, optionsSize, optionsPadding;

    /**
     * PlaylistFragment passes its width field and then its height field; its constructor takes the
     * height first, so those hold the screen height and then the screen width, as named here.
     */
    public PlaylistAdapter(ArrayList<PlaylistEntry> playlists, Activity activity,
                           Resources resources, int screenHeight, int screenWidth,
                           Typeface titleTypeface, Typeface bodyTypeface,
                           HomeActivity homeActivity) {
        this.playlists = playlists;
        this.activity = activity;
        this.resources = resources;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.titleTypeface = titleTypeface;
        this.bodyTypeface = bodyTypeface;
        this.homeActivity = homeActivity;

        // Must stay here: each PlaylistViewHolder reads the sizes and paddings as it is built, and
        // they are 0 until this runs.
        computeSizes();
    }

    /**
     * Card sizes, paddings, typefaces and listeners are set once here, not on every bind.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        ImageView coverView, optionsView;
        TextView nameView, countView;

        PlaylistViewHolder(View row) {
            super(row);
            mainLayout = row.findViewById(R.id.layout_main);
            mainLayout.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);

            coverView = row.findViewById(R.id.img_cover);
            // Both sides take coverSize, so the cover is square.
            coverView.getLayoutParams().width = coverSize;
            coverView.getLayoutParams().height = coverSize;

            nameView = row.findViewById(R.id.txt_playlist_name);
            nameView.setTypeface(titleTypeface);
            nameView.setPadding(0, textPadding, 0, 0);

            countView = row.findViewById(R.id.txt_song_count);
            countView.setTypeface(bodyTypeface);

            optionsView = row.findViewById(R.id.img_options);
            // The icon is a square of optionsSize, padded on all sides. With a width of 1080 it is
            // 101 pixels, of which 101 − 2 × 16 = 69 hold the image.
            optionsView.getLayoutParams().width = optionsSize;
            optionsView.getLayoutParams().height = optionsSize;
            optionsView.setPadding(optionsPadding, optionsPadding, optionsPadding,
                    optionsPadding);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a recycled holder opens the playlist it
                    // is bound to now.
                    openPlaylist(playlists.get(getAdapterPosition()));
                }
            });

            optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the options icon itself, so the popup is anchored to the tapped card's
                    // icon.
                    showOptions(v, playlists.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Two cards a row: the cover fills a card, less the card padding on each side.
     */
    private void computeSizes() {
        // A height of 1920 gives (int) 20.006 = 20.
        textPadding = (int) (screenHeight * 1.042 / 100);

        // For a width of 1080: cardPadding = 16 and coverSize = (int) 459.0 = 459. Two cards then
        // take 2 × (459 + 2 × 16) = 982 pixels, within the 1080.
        cardPadding = (int) (screenWidth * 1.563 / 100);
        optionsPadding = (int) (screenWidth * 1.563 / 100);
        optionsSize = (int) (screenWidth * 9.375 / 100);
        coverSize = (int) (screenWidth * 42.5 / 100);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_playlist, parent, false);
        return new PlaylistViewHolder(row);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        // Each bind sets the name, count, cover and options visibility. Visibility is set both
        // ways because holders are recycled between user and other playlists, and a VISIBLE left
        // over from one card would stay on another.
        PlaylistEntry playlist = playlists.get(position);

        holder.nameView.setText(playlist.getName());
        holder.countView.setText(playlist.getCount() + " "
                + resources.getString(R.string.tracks_title));

        ImageLoader.loadArt(activity, playlist.getCoverPath(), R.drawable.large_no_image, holder.coverView);

        // Only a user playlist (type 5) can be renamed or deleted.
        holder.optionsView.setVisibility(playlist.getType() == 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the playlist's songs and hands on the home reference.
     */
    private void openPlaylist(PlaylistEntry playlist) {
        // This is a static field, set before startActivity. The new screen gets only the three
        // extras below, not the PlaylistEntry itself.
        PlaylistSongsActivity.homeActivity = homeActivity;
        Intent intent = new Intent(activity, PlaylistSongsActivity.class);
        intent.putExtra(PlaylistSongsActivity.playlistIdExtra, playlist.getId());
        intent.putExtra(PlaylistSongsActivity.playlistTypeExtra, playlist.getType());
        intent.putExtra(PlaylistSongsActivity.playlistNameExtra, playlist.getName());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        try {
            // The playlist screen has already been started, so an exception from the ad call is
            // caught and cannot break the navigation.
            if (homeActivity != null)
                homeActivity.showAdIfDue();
        } catch (Exception ignored) {
        }
    }

    /**
     * The options menu of a user playlist's card: rename or delete.
     */
    private void showOptions(View anchor, final PlaylistEntry playlist) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        // The items are added without ids, so the listener tells them apart by comparing against
        // these references.
        final MenuItem renameItem = popupMenu.getMenu().add(R.string.menu_rename);
        final MenuItem deleteItem = popupMenu.getMenu().add(R.string.menu_delete);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item == renameItem) {
                    renamePlaylist(playlist);
                } else if (item == deleteItem) {
                    deletePlaylist(playlist);
                }
                // Returns true for any item, marking the click handled.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Asks for a new name; the entered name is stored and shown on the card.
     */
    private void renamePlaylist(final PlaylistEntry playlist) {
        // The current name goes to the dialog. Only onNameEntered acts; closing the dialog or
        // creating a playlist does nothing here.
        DialogUtils.showNameDialog(activity, screenWidth, screenHeight, titleTypeface,
                bodyTypeface, playlist.getName(), new PlaylistListener() {
                    @Override
                    public void onDialogClosed() {
                    }

                    @Override
                    public void onPlaylistCreated(int playlistId) {
                    }

                    @Override
                    public void onNameEntered(String name) {
                        // A new PlaylistDatabase is made for each rename. The in-memory entry is
                        // renamed only when the database reports success, so a failed rename
                        // leaves the card as it was.
                        if (new PlaylistDatabase(activity).renamePlaylist(playlist.getId(), name)) {
                            playlist.setName(name);
                            // The entry is the same object held in the shared list, so rebinding
                            // every card shows the new name.
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Deletes the playlist once the user confirms, and takes its card away.
     */
    private void deletePlaylist(final PlaylistEntry playlist) {
        DialogUtils.showMessageDialog(activity, screenWidth, screenHeight, titleTypeface,
                bodyTypeface, resources.getString(R.string.alert_delete_playlist),
                new ConfirmCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // Nothing is removed unless the user confirms and the database reports the
                        // delete succeeded.
                        if (new PlaylistDatabase(activity).deletePlaylist(playlist.getId())) {
                            // Removes the entry from the shared list, so the caller's list loses
                            // it too. It is the same object taken from that list.
                            playlists.remove(playlist);
                            notifyDataSetChanged();
                        }
                    }
                });
    }
}
