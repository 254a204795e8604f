/*
 * Shows a searchable list of the tracks from GlobalApplication and filters it as the user types.
 * onCreate measures the screen and sizes every view as a percentage of it. It then binds songs to
 * a SongListAdapter and starts SongLoadTask, whose onPostExecute fills songs and switches between
 * the list and the alert text. Each keystroke goes through searchTextWatcher to the adapter's
 * filter and shows the clear button only while text is present. Static fields keep the latest
 * instance's activity, bottom layout and screen size, so the static refreshPlayerBar can rebuild
 * the mini player from outside.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.SongListAdapter;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

public class SearchSongsActivity extends SeekProgressActivity
        implements View.OnClickListener{

    String tag = "SearchSongsActivity";

    public static HomeActivity homeActivity;
    /**
     * Shared statically so other code can reach the adapter; it is replaced each time initViews
     * runs.
     */
    public static SongListAdapter songAdapter;

    /**
     * These are static so that the static refreshPlayerBar can reach them. They hold values from the most
     * recently created instance.
     */
    private static Activity activity;
    private static View bottomLayout;

    /**
     * Rebuilt on every refreshPlayerBar call; the previous bar object is simply replaced.
     */
    private static MiniPlayerBar miniPlayer;
    /**
     * Static, unlike the gaps below, because refreshPlayerBar passes them to MiniPlayerBar;
     * initScreenSize must run before that.
     */
    private static int screenWidth, screenHeight;
    /**
     * Pixel sizes set in initDimensions as fixed percentages of the screen, so the layout scales
     * with the display.
     */
    private int widthGapXs, widthGapS, widthGapM, widthGapL, widthGapXl, widthGapXxl;
    private int heightGapXs, heightGapS, heightGapM, heightGapL;
    private int widthIconS, widthIconM, widthIconL;

    private Resources resources;
    private Typeface titleFont, textFont;

    private LinearLayout headerLayout,searchLayout;
    private EditText searchEdit;
    private ImageView backButton,searchIcon,clearButton;
    private TextView alertText;
    private ProgressBar progressBar;
    private FastScrollRecyclerView songList;
    /**
     * The same list object is handed to the adapter, so clearing or refilling it changes what the
     * adapter shows once it is notified.
     */
    private ArrayList<Track> songs = new ArrayList<Track>();

    private BannerAdHelper adBanner;
    private View adLayout;

    // Sets up the mini player bar and shows it only while a song is loaded in the service.
    public static void refreshPlayerBar(){
        // Needs onCreate to have run at least once, because activity and bottomLayout are only set
        // there; the anonymous subclass overrides nothing.
        miniPlayer = new MiniPlayerBar(screenHeight,screenWidth,activity,bottomLayout,activity){
        };

        // The bar is shown only when the service exists, has a current song and that song's id is
        // non-zero; any missing link hides it.
        if(MusicService.getInstance()!=null&&MusicService.getInstance().getCurrentSong()!=null&&MusicService.getInstance().getCurrentSong().getId()!=0)
            bottomLayout.setVisibility(View.VISIBLE);
        else
            bottomLayout.setVisibility(View.GONE);
    }

    /**
     * With showProgress false the current views stay visible during the reload; songs is emptied
     * at once in both cases and is refilled later by the task.
     */
    private void loadSongs(boolean showProgress){
        songs.clear();
        if(showProgress){
            progressBar.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
        }
        // execute runs doInBackground on a worker thread, so this returns before songs is filled.
        new SongLoadTask().execute();
    }

    private void initResources(){
        activity = this;
        resources = getResources();
        titleFont = DialogUtils.getMediumBoldTypeface(activity);
        textFont = DialogUtils.getRegularTypeface(activity);
        songs.clear();
    }

    /**
     * Older versions read the deprecated getWidth and getHeight instead of getSize.
     */
    private void initScreenSize(){
        Display display = getWindowManager().getDefaultDisplay();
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
     * Example on a 1080x1920 screen: widthGapS = (int)(1080*1.563/100) = 16, widthIconM = 128,
     * heightGapS = (int)(1920*1.042/100) = 20; the cast truncates.
     */
    private void initDimensions(){
        heightGapXs =(int)(screenHeight *0.416/100);
        heightGapS =(int)(screenHeight *1.042/100);
        heightGapM =(int)(screenHeight *2.083/100);
        heightGapL =(int)(screenHeight *4.166/100);

        widthGapXs =(int)(screenWidth *0.625/100);
        widthGapS =(int)(screenWidth *1.563/100);
        widthGapM =(int)(screenWidth *2.188/100);
        widthGapL =(int)(screenWidth *3.125/100);
        widthGapXl =(int)(screenWidth *4.688/100);
        widthGapXxl =(int)(screenWidth *5.313/100);

        widthIconS =(int)(screenWidth *7.813/100);
        widthIconM =(int)(screenWidth *11.875/100);
        widthIconL =(int)(screenWidth *15.625/100);
    }

    private void initViews(){
        headerLayout = (LinearLayout)findViewById(R.id.layout_header);
        headerLayout.setPadding(widthGapS,heightGapS,widthGapXl,heightGapS);

        backButton = (ImageView)findViewById(R.id.img_back);
        // With a 1080 px width this makes the back button 128+16 = 144 px wide and 128 px tall.
        backButton.getLayoutParams().width = widthIconM + widthGapS;
        backButton.getLayoutParams().height = widthIconM ;
        backButton.setPadding(widthGapL,widthGapL,widthGapXl,widthGapL);
        backButton.setOnClickListener(this);

        searchLayout = (LinearLayout)findViewById(R.id.layout_search_edit);
        searchLayout.setPadding(0,0,widthGapS,0);

        searchIcon = (ImageView)findViewById(R.id.img_search_edit);
        // The height adds three extra-small gaps to the icon size, so on a 1080 px screen it is
        // 84+6+6+6 = 102 px.
        searchIcon.getLayoutParams().height = widthIconS + widthGapXs + widthGapXs + widthGapXs;
        searchIcon.getLayoutParams().width = widthIconS + widthGapXs;
        searchIcon.setPadding(widthGapM + widthGapXs ,widthGapS,widthGapS,widthGapS);

        searchEdit = (EditText)findViewById(R.id.edt_search);
        searchEdit.setTypeface(textFont);
        searchEdit.setPadding(widthGapS,heightGapS + heightGapXs,widthGapS,heightGapS + heightGapXs);
        // searchTextWatcher is set by a field initializer, so it already exists when onCreate
        // reaches this line.
        searchEdit.addTextChangedListener(searchTextWatcher);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only hides the keyboard; returning false lets the editor's default action
                // handling go on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    DialogUtils.hideKeyboard(searchEdit,activity);

                }
                return false;
            }
        });

        clearButton = (ImageView)findViewById(R.id.img_search_text_clear);
        clearButton.getLayoutParams().height = widthIconS ;
        clearButton.getLayoutParams().width = widthIconS ;
        clearButton.setPadding(widthGapS,widthGapS,widthGapS,widthGapS);
        clearButton.setOnClickListener(this);

        progressBar = (ProgressBar)findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = widthIconL;
        progressBar.getLayoutParams().width = widthIconL;

        alertText = (TextView)findViewById(R.id.txt_alert);
        alertText.setPadding(widthGapXl,0,widthGapXl,0);
        alertText.setTypeface(textFont);
        alertText.setVisibility(View.GONE);

        songList = (FastScrollRecyclerView) findViewById(R.id.list_songs);
        songList.setPadding(widthGapXl,0,widthGapXl,0);
        songList.setFastScrollPadding(widthGapS, heightGapL*2, widthGapS, heightGapM);
        songList.setBubbleVisibility(false);
        songList.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        songList.addItemDecoration(dividerItemDecoration);

        // Built before any song is loaded, so it starts empty and relies on notifyDataSetChanged
        // from SongLoadTask.
        songAdapter = new SongListAdapter(songs,activity,resources,screenHeight,screenWidth,titleFont,textFont,3,songList,alertText);
        songList.setAdapter(songAdapter);

        bottomLayout = findViewById(R.id.layout_bottom);
        adLayout = findViewById(R.id.layout_ad);
        adBanner = new BannerAdHelper(activity,resources,adLayout);
    }

    /**
     * alertText gets the no-results message only while songs is non-empty; when no songs were
     * loaded it shows whatever text it already holds.
     */
    private void updateEmptyState(){
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            alertText.setText(resources.getString(R.string.msg_no_search_results));
        } else {
            alertText.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
        }
    }

    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s; both hold the current text at this point.
            if(searchEdit.getText().toString().length()>0)
                clearButton.setVisibility(View.VISIBLE);
            else
                clearButton.setVisibility(View.GONE);

            // Filtering is left to the adapter, and the empty string left after clearing is passed
            // on as well.
            songAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {}

    };

    /**
     * Copies GlobalApplication.getTracks() off the main thread. onPostExecute runs on the main
     * thread, so songs and all views are changed there.
     */
    private class SongLoadTask extends AsyncTask<Void,Void,ArrayList<Track>> {

        @Override
        protected ArrayList<Track> doInBackground(Void... params) {
            // Copying into a new list means later changes to songs do not touch the application's
            // collection.
            return new ArrayList<>(GlobalApplication.getTracks());
        }

        @Override
        protected void onPostExecute(ArrayList<Track> loaded) {
            super.onPostExecute(loaded);
            // Clearing before addAll keeps the list from doubling if it was filled in between.
            songs.clear();
            songs.addAll(loaded);
            // Notify before updateEmptyState so that the list, once made visible, already holds
            // the new data.
            songAdapter.notifyDataSetChanged();
            updateEmptyState();
            progressBar.setVisibility(View.GONE);
        }
    }

    private void closeActivity(){
        // finish comes first; overridePendingTransition then sets the slide animation for that
        // finish.
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; closeActivity still applies the slide animation.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in initViews.
        if(v == backButton) {
            closeActivity();
        }
        if(v == clearButton) {
            // Setting empty text fires searchTextWatcher, which hides this button and resets the
            // filter.
            searchEdit.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_search_songs);
        initResources();
        initScreenSize();
        initDimensions();
        initViews();
        // loadSongs touches the progress bar, alert and list, so it must follow initViews.
        // refreshPlayerBar needs bottomLayout from initViews.
        loadSongs(true);
        refreshPlayerBar();
    }

    @Override
    public void onDestroy() {
        // The null check covers an onDestroy reached before initViews created the banner.
        if(adBanner!=null)
            adBanner.destroy();
        super.onDestroy();
    }
}
