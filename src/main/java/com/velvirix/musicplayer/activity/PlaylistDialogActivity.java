/*
 * Dialog-styled activity, pinned to the bottom of the window, that lists saved playlists and adds
 * the Track passed under EXTRA_SONG_KEY to the one tapped. onCreate runs initFields,
 * measureScreen, computeDimensions and bindViews in order, then loadPlaylists starts
 * PlaylistLoadTask, which reads the database off the main thread and refills the playlists list
 * the adapter holds. The add button opens a new-playlist dialog whose creation callback reloads
 * the list. A tap checks for a duplicate, adds the song, shows a toast with the outcome and then
 * closes the activity.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.PlaylistPickerAdapter;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.listener.PlaylistListener;
import com.velvirix.musicplayer.model.PlaylistEntry;
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;

public class PlaylistDialogActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Intent extra key under which callers put the Track; bindViews reads it with getSerializable.
     */
    public static String EXTRA_SONG_KEY="song_object";
    private Activity activity;
    private Resources resources;
    private PlaylistDatabase playlistManager;
    private int screenWidth;
    private int screenHeight;
    private int smallPadding;
    private int textPadding;
    private int iconSize;
    private LinearLayout mainLayout;
    private LinearLayout headerLayout;
    private TextView headerText;
    private ImageView addButton;
    private TextView alertText;
    private ListView playlistList;
    private Typeface headerTypeface;
    private Typeface alertTypeface;
    private PlaylistPickerAdapter playlistAdapter;
    private int verticalPadding;
    private int minHeight;
    private Track selectedSong=null;
    /**
     * Shared with playlistAdapter and only cleared and refilled in place, never reassigned, so the
     * adapter always sees this same list.
     */
    private ArrayList<PlaylistEntry> playlists=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView; gravity BOTTOM then pins the
        // window to the lower edge.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_playlist_list);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        initFields();
        measureScreen();
        computeDimensions();
        bindViews();
        loadPlaylists();
    }
    private void initFields(){
        activity=this;
        resources=activity.getResources();
        playlistManager=new PlaylistDatabase(activity);
        headerTypeface= DialogUtils.getBoldTypeface(activity);
        alertTypeface= DialogUtils.getRegularTypeface(activity);
        // Emptied before bindViews hands the list to the adapter.
        playlists.clear();
    }
    private void measureScreen(){
        Display display=getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }
    /**
     * At 1080×1920: verticalPadding 39, minHeight 600, smallPadding 33, textPadding 50, iconSize
     * 128 px.
     */
    private void computeDimensions(){
        verticalPadding=(int)(screenHeight*2.083/100);
        minHeight=(int)(screenHeight*31.25/100);
        smallPadding=(int)(screenWidth*3.125/100);
        textPadding=(int)(screenWidth*4.688/100);
        iconSize=(int)(screenWidth*11.875/100);
    }
    private void bindViews(){
        mainLayout=(LinearLayout)findViewById(R.id.layout_main);
        // Side padding is half the small padding, 16 px at width 1080; top padding is twice the
        // vertical unit, 78 px at height 1920.
        mainLayout.setPadding(smallPadding/2,verticalPadding*2,smallPadding/2,0);
        mainLayout.setMinimumHeight(minHeight);

        headerLayout=(LinearLayout)findViewById(R.id.layout_header);
        headerLayout.setPadding(0,verticalPadding/2,smallPadding/2,verticalPadding/2);

        headerText=(TextView)findViewById(R.id.txt_header);
        headerText.setTypeface(headerTypeface);
        headerText.setPadding(textPadding,verticalPadding,textPadding,verticalPadding);

        addButton=(ImageView)findViewById(R.id.img_add);
        addButton.getLayoutParams().width=iconSize;
        addButton.getLayoutParams().height=iconSize;
        addButton.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
        addButton.setOnClickListener(this);

        alertText=(TextView)findViewById(R.id.txt_alert);
        alertText.setPadding(textPadding,0,textPadding,0);
        alertText.setTypeface(alertTypeface);

        playlistList=(ListView)findViewById(R.id.lst_playlists);
        playlistList.setPadding(textPadding,0,textPadding,0);
        playlistList.setOnItemClickListener(this);
        // Built over the still-empty list; rows appear once PlaylistLoadTask fills it.
        playlistAdapter=new PlaylistPickerAdapter(activity,screenHeight,screenWidth,playlists);
        playlistList.setAdapter(playlistAdapter);
        // Missing extras or a value that is not a Track throws here and is caught, leaving
        // selectedSong null; a tap then only closes the dialog.
        try{
            selectedSong=(Track)getIntent().getExtras().getSerializable(EXTRA_SONG_KEY);
        }
        catch (Exception e){

        }
    }
    /**
     * Each call starts a new task whose result replaces the whole list.
     */
    public void loadPlaylists(){
        new PlaylistLoadTask().execute();
    }
    @Override
    public void onClick(View v) {
        if(v==addButton){
            // Only onPlaylistCreated acts, reloading so the new playlist shows; the other
            // callbacks do nothing.
            DialogUtils.showNewPlaylistDialog(activity, screenWidth, screenHeight, headerTypeface, alertTypeface, playlistManager, new PlaylistListener() {
                @Override
                public void onDialogClosed() {

                }

                @Override
                public void onPlaylistCreated(int id) {
                    loadPlaylists();
                }

                @Override
                public void onNameEntered(String name) {

                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(selectedSong!=null){
            if(playlistManager.isSongInPlaylist(playlists.get(position).getId(),selectedSong.getId())){
                Toast.makeText(activity,resources.getString(R.string.msg_song_exist_in_list),Toast.LENGTH_LONG).show();
            }
            else{
                boolean result=playlistManager.addSongToPlaylist(selectedSong,playlists.get(position).getId());
                if(result){
                    Toast.makeText(activity,resources.getString(R.string.msg_succes_song_add),Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(activity,resources.getString(R.string.msg_something_wrong),Toast.LENGTH_LONG).show();
                }
            }
        }
        // Closes after every tap, whether the song was added, already present, failed, or no song
        // was passed.
        activity.finish();

    }

    /**
     * Reads the playlists in the background, then fills the list shared with the adapter on the
     * main thread and swaps between the list and the empty-state alert.
     */
    private class PlaylistLoadTask extends AsyncTask<Void,Void,ArrayList<PlaylistEntry>>{
        protected ArrayList<PlaylistEntry> loadInBackground(Void... params) {
            // Any failure while loading is swallowed and gives an empty list.
            try{
                return playlistManager.getPlaylists(false);
            }
            catch (Exception e){

            }
            return new ArrayList<>();
        }

        protected void showPlaylists(ArrayList<PlaylistEntry> result) {
            // The base onPostExecute runs first, then the list is refilled.
            super.onPostExecute(result);
            // The list changes here, on the main thread, just before the adapter is told.
            playlists.clear();
            playlists.addAll(result);
            playlistAdapter.notifyDataSetChanged();
            // The empty-state alert replaces the list when the database returned no playlists or
            // loading failed.
            if(playlists.size()>0){
                playlistList.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            }
            else{
                alertText.setVisibility(View.VISIBLE);
                playlistList.setVisibility(View.GONE);
            }
        }

        @Override
        protected ArrayList<PlaylistEntry> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PlaylistEntry> loaded) {

            showPlaylists(loaded);
        }
    }
}
