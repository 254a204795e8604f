package com.velvirix.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.adapter.PlaylistAdapter;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.listener.PlaylistListener;
import com.velvirix.musicplayer.model.PlaylistEntry;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * A class which holds the view which shows the list of created playlists on the device
 */
public class PlaylistFragment extends Fragment implements View.OnClickListener{

    // List of playlists shown in the grid
    private ArrayList<PlaylistEntry> playlists = new ArrayList<>();

    // A Custom adapter that is used to populate the recycler view with playlists data
    private PlaylistAdapter adapter;

    // RecyclerView that shows the playlist entries
    private FastScrollRecyclerView playlistList;
    private TextView createButton;
    private LinearLayout createPlaylistLayout;

    private PlaylistDatabase playlistStore;
    private Activity activity;

    // Resources associated with the present context
    private Resources resources;

    // Fonts to be used for various elements of the UI
    private Typeface boldTypeface;
    private Typeface typeface;

    // Various screen dimensions and paddings used to programmatically size the on screen elements
    private int height;
    private int width;
    private int panelSidePadding;
    private int panelVerticalPadding;
    private int listSidePadding;
    private int listSidePaddingItem;
    private int listTopPadding;
    private int buttonSidePadding;
    private int buttonVerticalPadding;

    // Reference to the parent Activity
    private HomeActivity homeActivity;

    // Whether the views have been bound, so playlists are only reloaded after that
    private boolean viewCreated=false;

    /**
     * With this constructor, width and height are 0 and homeActivity is null. All paddings are
     * then 0, and the create dialog callbacks would call into a null activity.
     */
    public PlaylistFragment() {
    }

    @SuppressLint("ValidFragment")
    public PlaylistFragment(int width, int height, HomeActivity homeActivity) {
        this.width = width;
        this.height = height;
        this.homeActivity = homeActivity;
    }

    /**
     * Creates an instance of the fragment with the screens width and height and a reference to the parent Activity.
     *
     * @param width width of the screen
     * @param height height of the screen
     * @param homeActivity the parent Activity
     * @return an instance of this class for use in the ViewPager
     */
    public static Fragment newInstance(int width, int height, HomeActivity homeActivity) {
        return new PlaylistFragment(width, height, homeActivity);
    }

    // Initialises the various variables used in this Fragment
    private void initResources(){
        // The host activity of this fragment
        activity = getActivity();
        resources = activity.getResources();
        // A new store is made on each view creation. The same instance serves the background load
        // and the new playlist dialog.
        playlistStore = new PlaylistDatabase(activity);
        boldTypeface = DialogUtils.getMediumBoldTypeface(activity);
        typeface = DialogUtils.getRegularTypeface(activity);
        playlists.clear();
    }

    // A method which computes various sizes in the XML files used, it calculates the sizes and Pixels
    // Values to be used programmatically in places where it is difficult to specify these sizes using XML.
    private void computeSizes() {
        // Each value is truncated to whole pixels. With width 1080 and height 1920 this gives
        // button vertical 7, panel vertical 39, list top 79, list side 16, list item side 23,
        // button side 33 and panel side 50.
        buttonVerticalPadding = (int) (height * 0.416 / 100);
        panelVerticalPadding = (int) (height * 2.083 / 100);
        listTopPadding = (int) (height * 4.166 / 100);
        listSidePadding = (int) (width * 1.563 / 100);
        listSidePaddingItem = (int) (width * 2.188 / 100);
        buttonSidePadding = (int) (width * 3.125 / 100);
        panelSidePadding = (int) (width * 4.688 / 100);
    }

    // Binds the various views in the XML using their ids to establish a link between the Views
    // in the xml with the views we have here
    private void bindViews(View v){
        createPlaylistLayout = (LinearLayout) v.findViewById(R.id.layout_create_playlist);
        createPlaylistLayout.setPadding(panelSidePadding, panelVerticalPadding, panelSidePadding, panelVerticalPadding);

        createButton = (TextView) v.findViewById(R.id.btn_create_playlist);
        createButton.setTypeface(boldTypeface);
        createButton.setPadding(buttonSidePadding, buttonVerticalPadding, buttonSidePadding, buttonVerticalPadding);
        createButton.setOnClickListener(this);

        playlistList = (FastScrollRecyclerView) v.findViewById(R.id.list_playlists);
        playlistList.setPadding(listSidePaddingItem, 0, listSidePaddingItem, 0);
        playlistList.setFastScrollPadding(listSidePadding, listTopPadding * 2, listSidePadding, panelVerticalPadding);
        playlistList.setBubbleVisibility(false);

        // Two playlists per row.
        playlistList.setLayoutManager(new GridLayoutManager(activity, 2));
        adapter = new PlaylistAdapter(playlists, activity, resources, height,
                width, boldTypeface, typeface, homeActivity);
        playlistList.setAdapter(adapter);

        // This is set last, so reloadPlaylists starts a load only after the adapter and views
        // above exist.
        viewCreated=true;
    }

    // Creates the view of this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);

        initResources();
        computeSizes();
        // Nothing is loaded here. Playlists are loaded from onResume() and after a new playlist is
        // created.
        bindViews(v);

        return v;
    }

    /**
     * This will populate the recycler view with created playlists
     */
    public void reloadPlaylists(){

        // Proceed only if the views have been bound
        if(viewCreated) {
            new LoadPlaylistsTask().execute();
        }

    }


    // An AsyncTask is used to load from the database as it is a background task and must not cause UI hangs
    private class LoadPlaylistsTask extends AsyncTask<Void, Void, ArrayList<PlaylistEntry>> {

        @Override
        protected ArrayList<PlaylistEntry> doInBackground(Void... params) {

            try {
                return playlistStore.getAllPlaylists();
            } catch (Exception ignored){
            }

            // If getAllPlaylists throws, the exception is dropped and the grid shows no playlists.
            return new ArrayList<>();
        }

        // Refreshes the grid with the loaded playlists
        @Override
        protected void onPostExecute(ArrayList<PlaylistEntry> loaded) {
            super.onPostExecute(loaded);

            try {
                // The list is refilled in place, so the instance given to PlaylistAdapter stays
                // the one holding the data. It changes here on the main thread, just before the
                // adapter is told, so the grid never lays out a list emptied behind its back.
                playlists.clear();
                playlists.addAll(loaded);
                // Any exception here is dropped. This fragment has no empty-state text, so an
                // empty result just leaves the grid empty.
                adapter.notifyDataSetChanged();
            } catch (Exception ignored){
            }

        }

    }

    // Click listener for the create button to create new playlists
    @Override
    public void onClick(View v) {

        // Only the create button is handled. Clicks from any other view are ignored.
        if (v == createButton){
            DialogUtils.showNewPlaylistDialog(activity, width,
                    height, boldTypeface, typeface,playlistStore,new PlaylistListener(){

                @Override
                public void onDialogClosed() {
                    // Closing the dialog can also lead to an ad, not only creating a playlist.
                    homeActivity.showAdIfDue();

                }

                @Override
                public void onPlaylistCreated(int playlistId) {
                    // The reload is started before AddToSongListActivity is opened with the new
                    // playlist's id.
                    reloadPlaylists();
                    Intent addSongsIntent = new Intent(activity, AddToSongListActivity.class);
                    addSongsIntent.putExtra(AddToSongListActivity.EXTRA_PLAYLIST_ID, playlistId);
                    activity.startActivity(addSongsIntent);
                    // The slide animations replace the default transition for the activity just
                    // started.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    homeActivity.showAdIfDue();

                }

                @Override
                public void onNameEntered(String name) {

                }
            });
        }
    }

    // Lifecycle callback of the fragment; refreshes the playlists
    @Override
    public void onResume() {
        super.onResume();
        reloadPlaylists();
    }
}
