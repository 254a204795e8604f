/*
 * Shows the current song of the running MusicService above the keyguard, with previous, play,
 * next, favorite and a queue list, and closes itself when playback ends, the overlay request
 * fails, Back is pressed or the user swipes. onCreate sets the window up, bails out if no service
 * instance exists, then runs initFields, measureScreen, computeDimensions and bindViews in that
 * order, since sizes depend on the measured screen and views depend on the sizes.
 * refreshNowPlaying registers playbackListener with the service under type 2, and that callback
 * later redraws either the whole screen or only the play icon. The queue list and the detail block
 * swap places through paired animations whose shared listener flips visibility, with listVisible
 * tracking which one is showing.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.QueueAdapter;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.dialog.LoadingOverlay;
import com.velvirix.musicplayer.listener.PlaybackListener;
import com.velvirix.musicplayer.widget.ImageLoader;

public class LockScreenActivity extends Activity implements View.OnClickListener, View.OnTouchListener, LoadingOverlay.ResultListener {
    /**
     * Assigned in initFields to the screen most recently set up.
     */
    private static LockScreenActivity instance;
    private Activity activity;
    private Resources resources;
    private PlaylistDatabase favoriteStore;
    private LoadingOverlay lockController;
    /**
     * Id of the song last drawn by refreshNowPlaying; playbackListener compares against it to
     * choose between a full redraw and a play-icon update. It stays 0 until the first draw.
     */
    private long currentSongId = 0;
    private Typeface songTypeface;
    private Typeface artistTypeface;
    private int screenWidth;
    private int screenHeight;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation growInAnimation;
    private Animation growOutAnimation;
    private LinearLayout mainLayout;
    private LinearLayout detailLayout;
    private LinearLayout controllerLayout;
    private ImageView backgroundImage;
    private ImageView albumIcon;
    private TextView songNameText;
    private TextView artistText;
    private TextView titleText1;
    private TextView titleText2;
    private ImageView queueButton;
    private ImageView favoriteButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private RecyclerView queueList;
    private QueueAdapter queueAdapter;
    private FrameLayout listFrame;
    private int smallPadding;
    private int iconPadding;
    private int playPadding;
    private int sidePadding;
    private int largeDimen;
    private int iconSize;
    private int playButtonSize;
    private int textPadding;
    private int listGap;
    private int titlePadding;
    private int controllerPadding;
    /**
     * True while the queue list is shown and the detail block hidden; onClick and onBackPressed
     * read it to pick which pair of animations to run.
     */
    private boolean listVisible=false;
    /**
     * Coordinates of the last ACTION_DOWN on the decor view, compared against the release point in
     * onTouch.
     */
    float touchDownX=0,touchDownY=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window type and flags let the screen appear above the keyguard, dismiss a non-secure
        // keyguard, cover the status bar and keep the display on while shown.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lock_screen);
        // Without a running service there is nothing to show, so the activity closes before any
        // field is set up; the return keeps bindViews from calling into a null service.
        if(MusicService.getInstance()==null){
            finish();
            return;
        }
        // Touches anywhere on the window go to onTouch, which turns a long enough swipe into a
        // dismiss.
        getWindow().getDecorView().setOnTouchListener(this);
        // Created before the kill check because both registerLockHelper and unregisterLockHelper
        // use it.
        lockController=new LoadingOverlay();
        // An intent extra kill equal to 1 tears the overlay down instead of requesting it; either
        // branch still falls through to the full setup below.
        if (getIntent() != null && getIntent().hasExtra("kill") && getIntent().getExtras().getInt("kill") == 1){
                clearLayout();
                unregisterLockHelper();
        }else{
            // An exception from preparing the layout or requesting the overlay is caught and setup
            // continues.
            try {
                prepareLayout();
                registerLockHelper();
            }
            catch (Exception e){}
        }

        // Order matters: computeDimensions needs the screen size, bindViews needs the dimensions,
        // fields and animations, and refreshNowPlaying needs the bound views.
        initFields();
        measureScreen();
        computeDimensions();
        bindViews();
        refreshNowPlaying();
    }
    private void prepareLayout(){
    }
    private void clearLayout(){
    }
    /**
     * Receives playback state from the service. State 0 with no usable current song (no service, a
     * null song or id 0) closes the screen; any other case redraws and refreshes the queue rows,
     * and states 1 and 2 also show an error toast.
     */
    PlaybackListener playbackListener=new PlaybackListener(){
        @Override
        public void onStateChanged(int state) {
            if(state==0 && (MusicService.getInstance()==null || MusicService.getInstance().getCurrentSong()==null || MusicService.getInstance().getCurrentSong().getId()==0)){
                try{
                    stopAndFinish();
                }catch (Exception e){

                }
            }
            else {
                // With currentSongId 42 and the service now on song 43, refreshNowPlaying runs and
                // stores 43; a later state change on song 43 only swaps the play icon.
                if (currentSongId != MusicService.getInstance().getCurrentSong().getId())
                    refreshNowPlaying();
                else
                    refreshPlayButton();

                queueAdapter.notifyDataSetChanged();
                if(state==1){
                    Toast.makeText(activity,resources.getString(R.string.msg_error_while_playing_song),Toast.LENGTH_LONG).show();
                }
                else if(state==2){
                    Toast.makeText(activity,resources.getString(R.string.msg_error_no_song),Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    /**
     * Must run before bindViews, which uses the typefaces, animations and activity reference set
     * here.
     */
    private void initFields(){
        activity=this;
        instance=this;
        resources=getResources();
        favoriteStore=new PlaylistDatabase(activity);
        songTypeface= DialogUtils.getMediumBoldTypeface(activity);
        artistTypeface= DialogUtils.getRegularTypeface(activity);
        fadeInAnimation= AnimationUtils.loadAnimation(activity,R.anim.fade_in_slow);
        fadeOutAnimation= AnimationUtils.loadAnimation(activity,R.anim.fade_out_slow);
        growInAnimation= AnimationUtils.loadAnimation(activity,R.anim.grow_in);
        growOutAnimation= AnimationUtils.loadAnimation(activity,R.anim.grow_out);
        listVisible=false;
    }
    /**
     * From API 16 the size comes from getSize into a Point; older releases use getWidth and
     * getHeight. Both give pixels.
     */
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
     * Heights scale with screen height and widths with screen width, truncated by the int cast. At
     * 1080×1920: textPadding 7, listGap 20, titlePadding 60, controllerPadding 79, smallPadding
     * 16, iconPadding 33, playPadding 50, sidePadding 84, largeDimen 128, iconSize 135,
     * playButtonSize 202 px.
     */
    private void computeDimensions(){
        textPadding=(int)(screenHeight*0.416/100);
        listGap=(int)(screenHeight*1.042/100);
        titlePadding=(int)(screenHeight*3.125/100);
        controllerPadding=(int)(screenHeight*4.166/100);
        smallPadding=(int)(screenWidth*1.563/100);
        iconPadding=(int)(screenWidth*3.125/100);
        playPadding=(int)(screenWidth*4.688/100);
        sidePadding=(int)(screenWidth*7.813/100);
        largeDimen=(int)(screenWidth*11.875/100);
        iconSize=(int)(screenWidth*12.5/100);
        playButtonSize=(int)(screenWidth*18.75/100);
    }
    /**
     * Looks up each view, sizes it from the computed dimensions, wires the five buttons to
     * onClick, builds the queue adapter from the service's queue and starts with the list hidden.
     * It relies on the service instance onCreate checked.
     */
    private void bindViews(){
        backgroundImage=(ImageView)findViewById(R.id.img_bg);

        mainLayout=(LinearLayout)findViewById(R.id.layout_main);
        // At width 1080 the bottom padding is 84 − 16 = 68 px.
        mainLayout.setPadding(0,0,0,sidePadding-smallPadding);

        detailLayout=(LinearLayout)findViewById(R.id.layout_detail);
        detailLayout.setPadding(sidePadding,0,sidePadding,0);

        albumIcon=(ImageView)findViewById(R.id.img_icon);
        // Album art is five icon units square, 675 px at width 1080.
        albumIcon.getLayoutParams().width=iconSize*5;
        albumIcon.getLayoutParams().height=iconSize*5;

        songNameText=(TextView)findViewById(R.id.txt_song_name);
        songNameText.setTypeface(songTypeface);
        songNameText.setPadding(0,titlePadding,0,textPadding);

        artistText=(TextView)findViewById(R.id.txt_artist);
        artistText.setTypeface(artistTypeface);
        artistText.setPadding(0,0,0,textPadding);

        controllerLayout=(LinearLayout)findViewById(R.id.layout_controller);
        controllerLayout.setPadding(sidePadding,controllerPadding,sidePadding,controllerPadding);


        prevButton=(ImageView)findViewById(R.id.img_play_prev);
        prevButton.getLayoutParams().width=iconSize;
        prevButton.getLayoutParams().height=iconSize;
        prevButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        prevButton.setOnClickListener(this);

        playButton=(ImageView)findViewById(R.id.img_play);
        // One small padding less than the base size: 202 − 16 = 186 px at width 1080.
        playButton.getLayoutParams().width=playButtonSize-smallPadding;
        playButton.getLayoutParams().height=playButtonSize-smallPadding;
        playButton.setPadding(playPadding,playPadding,playPadding,playPadding);
        playButton.setOnClickListener(this);

        nextButton=(ImageView)findViewById(R.id.img_play_next);
        nextButton.getLayoutParams().width=iconSize;
        nextButton.getLayoutParams().height=iconSize;
        nextButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        nextButton.setOnClickListener(this);

        queueButton=(ImageView)findViewById(R.id.img_queue);
        queueButton.getLayoutParams().width=iconSize;
        queueButton.getLayoutParams().height=iconSize;
        queueButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        queueButton.setOnClickListener(this);

        favoriteButton=(ImageView)findViewById(R.id.img_favorite);
        favoriteButton.getLayoutParams().width=iconSize;
        favoriteButton.getLayoutParams().height=iconSize;
        favoriteButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
        favoriteButton.setOnClickListener(this);

        titleText1=(TextView)findViewById(R.id.txt_title1);
        titleText1.setTypeface(songTypeface);

        titleText2=(TextView)findViewById(R.id.txt_title2);
        titleText2.setTypeface(songTypeface);


        listFrame=(FrameLayout)findViewById(R.id.frame_list);
        queueList=(RecyclerView)findViewById(R.id.list_current_queue);
        // Matches the album art plus the space around the titles: at 1080×1920, 675 + 4×60 + 20 +
        // 20 = 955 px.
        queueList.getLayoutParams().height=iconSize*5+(4*titlePadding)+listGap+listGap;
        queueList.setPadding(playPadding,0,playPadding,0);
        queueList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration itemDecorator = new DividerItemDecoration(activity,DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        queueList.addItemDecoration(itemDecorator);
        // Built once here; later redraws come from notifyDataSetChanged in playbackListener.
        queueAdapter=new QueueAdapter(MusicService.getInstance().getQueue(),activity,resources,screenHeight,screenWidth,songTypeface,artistTypeface,true, MusicService.getInstance().getSourceId());
        queueList.setAdapter(queueAdapter);
        // INVISIBLE keeps the list's space in the layout; the start of growInAnimation makes it
        // visible again.
        listFrame.setVisibility(View.INVISIBLE);
        listVisible=false;

        // All four animations share one listener, which tells them apart by identity.
        fadeInAnimation.setAnimationListener(animationListener);
        fadeOutAnimation.setAnimationListener(animationListener);
        growInAnimation.setAnimationListener(animationListener);
        growOutAnimation.setAnimationListener(animationListener);

    }
    Animation.AnimationListener animationListener=new Animation.AnimationListener(){
        @Override
        public void onAnimationStart(Animation animation) {
            // Views being revealed become visible when their animation starts so it can be seen;
            // views being hidden change only in onAnimationEnd so they stay on screen while
            // animating out.
            if(animation==fadeInAnimation){
                detailLayout.setVisibility(View.VISIBLE);
            }
            if(animation==growInAnimation){
                listFrame.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(animation==fadeOutAnimation){
                // The detail block is removed from layout with GONE, while the list only becomes
                // INVISIBLE.
                detailLayout.setVisibility(View.GONE);
            }
            if(animation==growOutAnimation){
                listFrame.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * true shows the filled favorite icon tinted colorimageblue; false shows the outline icon
     * tinted colorimage.
     */
    private void updateFavoriteIcon(boolean value){
        if(value){
            favoriteButton.setImageResource(R.drawable.favorite_fill);
            favoriteButton.setColorFilter(resources.getColor(R.color.colorimageblue), PorterDuff.Mode.SRC_ATOP);
        }
        else{
            favoriteButton.setImageResource(R.drawable.favorite);
            favoriteButton.setColorFilter(resources.getColor(R.color.colorimage), PorterDuff.Mode.SRC_ATOP);
        }
    }
    /**
     * Redraws everything tied to the current song and registers playbackListener under type 2;
     * with no service, no song or a song id of 0 it closes the screen instead.
     */
    private void refreshNowPlaying(){
        if(MusicService.getInstance()==null || MusicService.getInstance().getCurrentSong()==null || MusicService.getInstance().getCurrentSong().getId()==0)
            stopAndFinish();

        else{
        currentSongId = MusicService.getInstance().getCurrentSong().getId();
        MusicService.getInstance().setPlaybackListener(playbackListener,2);
        // An album art path that is null, the text "null" in any case, or empty counts as missing,
        // and both images get the placeholder.
        if (MusicService.getInstance().getCurrentSong().getAlbumArt() != null && !MusicService.getInstance().getCurrentSong().getAlbumArt().equalsIgnoreCase("null") && !MusicService.getInstance().getCurrentSong().getAlbumArt().equalsIgnoreCase("")) {
            // The same art loads into the icon and the background, each showing the placeholder
            // until it arrives.
            ImageLoader.with(activity).load(MusicService.getInstance().getCurrentSong().getAlbumArt()).placeholder(R.drawable.large_no_image).into(albumIcon);
            ImageLoader.with(activity).load(MusicService.getInstance().getCurrentSong().getAlbumArt()).placeholder(R.drawable.large_no_image).into(backgroundImage);
        }
        else{
            albumIcon.setImageResource(R.drawable.large_no_image);
            backgroundImage.setImageResource(R.drawable.large_no_image);
        }
        songNameText.setText(MusicService.getInstance().getCurrentSong().getTitle());
        // Marquee scrolling runs only when the view is selected and single-line, so these calls go
        // together.
        songNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        songNameText.setSelected(true);
        songNameText.setSingleLine(true);
        // A null or empty artist falls back to the artist_unknown string.
        artistText.setText((MusicService.getInstance().getCurrentSong().getArtist() != null && !MusicService.getInstance().getCurrentSong().getArtist().equals("")) ? MusicService.getInstance().getCurrentSong().getArtist() : resources.getString(R.string.artist_unknown));
        refreshPlayButton();
        updateFavoriteIcon(favoriteStore.isFavorite(MusicService.getInstance().getCurrentSong().getId()));
       }
    }
    private void refreshPlayButton(){
        // Values 2 and 3 from getPlayState() show the play icon and 1 shows pause; any other value
        // leaves the icon as it is.
        switch (MusicService.getInstance().getCurrentSong().getPlayState()){
            case 2:
            case 3:
                playButton.setImageResource(R.drawable.row_play);
                break;
            case 1:
                playButton.setImageResource(R.drawable.row_pause);
                break;
        }
    }
    /**
     * Called from onResult and onTouch; the same as stopAndFinish.
     */
    private void dismiss(){
        stopAndFinish();
    }
    /**
     * Detaches from the service before finishing so no more state callbacks reach the closing
     * screen.
     */
    private void stopAndFinish(){
        clearLayout();
        unregisterLockHelper();
        playbackListener=null;
        MusicService.getInstance().setPlaybackListener(null,2);
        activity.finish();
    }
    /**
     * Passes this activity, which implements LoadingOverlay.ResultListener; the outcome arrives in
     * onResult.
     */
    public void registerLockHelper(){
        lockController.showOverlay(this);
    }

    @Override
    public void onResult(boolean canDraw) {
        if(!canDraw)
            dismiss();
    }

    public void unregisterLockHelper(){
        lockController.dismiss();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // With the queue showing, Back only swaps back to the detail block; otherwise it detaches
        // from the service and lets the default handling finish the activity.
        if(listVisible){
            listFrame.startAnimation(growOutAnimation);
            detailLayout.startAnimation(fadeInAnimation);
            listVisible=false;
        }
        else {
            stopAndFinish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch runs a grow animation on the list and the opposite fade on the detail block,
        // and flips listVisible.
        if(v==queueButton){
            if(listVisible) {
                listFrame.startAnimation(growOutAnimation);
                detailLayout.startAnimation(fadeInAnimation);
                listVisible=false;
            }
            else{
                listVisible=true;
                listFrame.startAnimation(growInAnimation);
                detailLayout.startAnimation(fadeOutAnimation);
            }
        }
        if(v==favoriteButton){
            long songId = MusicService.getInstance().getCurrentSong().getId();
            boolean inList = favoriteStore.isFavorite(songId);
            // removeFavorite's result is inverted for the icon: a successful removal shows the
            // outline icon, a failed one keeps it filled.
            if (inList) {
                boolean result = favoriteStore.removeFavorite(songId);
                updateFavoriteIcon(!result);
            } else {
                // The whole current Track is stored, and the icon becomes filled only if adding
                // succeeded.
                boolean result=favoriteStore.addFavorite(MusicService.getInstance().getCurrentSong());
                updateFavoriteIcon(result);
            }
        }
        if(v==prevButton){
            // skipTrack's first argument is false for previous and true for next; the second is
            // false for both buttons.
            MusicService.getInstance().skipTrack(false, false);
        }
        if(v==playButton){
            // The icon is not changed here; refreshPlayButton runs from playbackListener.
            MusicService.getInstance().togglePlayPause();
        }
        if(v==nextButton){
            MusicService.getInstance().skipTrack(true, false);
        }


    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().setOnTouchListener(null);
        // A screen closed by another path than stopAndFinish also ends its overlay and listener.
        if (lockController != null) {
            unregisterLockHelper();
        }
        // Only a listener registered under type 2, the type this screen uses, is removed, so a
        // listener of another type is left in place.
        if (MusicService.getInstance() != null && MusicService.getInstance().getListenerType() == 2) {
            MusicService.getInstance().setPlaybackListener(null, 2);
        }
        super.onDestroy();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true in every case, so the decor view consumes every touch it receives; any
        // exception is caught and ignored.
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A recorded coordinate of 0 counts as no press, and the release is consumed
                    // without closing.
                    if (touchDownX == 0 || touchDownY == 0)
                        return true;

                    // a swipe of at least 100px in either direction closes the lock screen
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // Either axis alone is enough: a move from (200, 500) to (250, 620) has a
                    // vertical distance of 120 ≥ 100 and closes the screen.
                    if (Math.abs(currentX - touchDownX) >= 100 || Math.abs(currentY - touchDownY) >= 100) {
                            dismiss();
                    }
            }
        }catch (Exception e){

        }

        return true;
    }
}
