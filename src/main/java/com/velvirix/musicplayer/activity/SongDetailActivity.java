/*
 * Shows the details of one song whose MediaStore id arrives as an intent extra under songIdExtra.
 * onCreate sizes the views from screen percentages. loadSongDetails then queries the audio table
 * for that id, the albums table for art and album name, and MediaMetadataRetriever for tags the
 * audio table lacks. It appends labelled SongDetailItem rows to details, which SongDetailAdapter
 * displays after notifyDataSetChanged. Album art goes into the header image, or a placeholder when
 * none is known. A failing query or parse stops further rows but keeps those already added.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.SongDetailAdapter;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.SongDetailItem;
import com.velvirix.musicplayer.widget.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class SongDetailActivity extends Activity implements View.OnClickListener{

    String tag = "SongDetailActivity";

    public static HomeActivity homeActivity;
    /**
     * Intent extra key that loadSongDetails reads the song id from.
     */
    public static String songIdExtra = "song_id";

    private Activity activity;
    private int screenWidth, screenHeight;
    private int widthGapS, widthGapXs, widthGapM;
    private int heightGapXs, heightGapS, heightGapM;
    private int widthIconS, widthIconM;
    private int coverSize;

    private Resources resources;
    private Typeface titleFont, textFont;

    /**
     * Stays 0 when the extra is missing, and loadSongDetails treats any value of 0 or below as an
     * error.
     */
    private long songId = 0;
    /**
     * Keeps its initial value or takes the album table's value, which may be null; the check at
     * the end of loadSongDetails sends both to the placeholder.
     */
    private String albumArtUrl = "";

    private LinearLayout headerLayout;
    private ImageView backButton, iconImage;
    private View shadowView;

    private RecyclerView detailList;
    private SongDetailAdapter detailAdapter;
    /**
     * The same list is given to detailAdapter, so rows appended here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<SongDetailItem> details = new ArrayList<SongDetailItem>();
    private BannerAdHelper adBanner;
    private View adLayout;

    private void initResources(){
        activity = this;
        resources = getResources();
        titleFont = DialogUtils.getMediumBoldTypeface(activity);
        textFont = DialogUtils.getRegularTypeface(activity);
        details.clear();
    }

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

    private void initDimensions(){
        heightGapXs =(int)(screenHeight *0.416/100);
        heightGapS =(int)(screenHeight *2.083/100);
        heightGapM =(int)(screenHeight *10.412/100);
        // On a 1920 px tall screen the cover is (int)(1920*41.667/100) = 800 px tall; only its
        // height is set, and the width comes from the layout.
        coverSize =(int)(screenHeight *41.667/100);

        widthGapS =(int)(screenWidth *1.563/100);
        widthGapXs =(int)(screenWidth *3.125/100);
        widthGapM =(int)(screenWidth *4.688/100);

        // On a 1080 px width, widthIconS = (int)(1080*10.938/100) = 118.
        widthIconS =(int)(screenWidth *10.938/100);
        widthIconM =(int)(screenWidth *15.625/100);
    }

    private void initViews(){
        iconImage = (ImageView)findViewById(R.id.img_icon);
        iconImage.getLayoutParams().height = coverSize;

        shadowView = (View)findViewById(R.id.view_shadow);
        shadowView.getLayoutParams().height = heightGapM;

        headerLayout = (LinearLayout)findViewById(R.id.layout_header);
        headerLayout.setPadding(widthGapS,heightGapS,widthGapS,heightGapS);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.getLayoutParams().width = widthIconS;
        backButton.getLayoutParams().height = widthIconS ;
        backButton.setPadding(widthGapXs,widthGapXs,widthGapXs,widthGapXs);
        backButton.setOnClickListener(this);

        detailList = (RecyclerView) findViewById(R.id.list_detail);
        detailList.setPadding(widthGapM,0,widthGapM,0);
        detailList.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        detailList.addItemDecoration(dividerItemDecoration);

        detailAdapter = new SongDetailAdapter(details,activity,resources,screenHeight,screenWidth,titleFont,textFont);
        detailList.setAdapter(detailAdapter);

        adLayout = findViewById(R.id.layout_ad);
        adBanner = new BannerAdHelper(activity,resources,adLayout);
    }

    private void loadSongDetails(){
        details.clear();
        try {
            // getExtras returns null when no extras were sent; the resulting exception is
            // swallowed and songId stays 0, which is also what getLong returns for a missing key.
            songId = getIntent().getExtras().getLong(songIdExtra);
        }catch (Exception e){}

        // Ids of zero or below show a toast; details stays empty, and the art check below still
        // runs.
        if(songId <= 0){
            Toast.makeText(activity, resources.getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
        }else {
            // IS_MUSIC = 1 limits the match to files MediaStore marks as music, and the id picks
            // the single song.
            String selectionClause = MediaStore.Audio.Media.IS_MUSIC + "= 1" + " AND " + MediaStore.Audio.Media._ID
                    + " = "+songId;
            String[] arrayCursorColumns = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.MIME_TYPE };

            Cursor musicCursor = null;
            try {
                musicCursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayCursorColumns, selectionClause, null, null);
                // moveToFirst returns false when there are no rows, so an unknown id adds no rows.
                if (musicCursor != null && musicCursor.moveToFirst()) {
                    // Long.valueOf throws on a null album id, and the outer catch then logs it.
                    Long albumId = Long.valueOf(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                    Cursor albumCursor = null;
                    MediaMetadataRetriever metadataRetriever = null;
                    try {
                        String[] albumColumns = { MediaStore.Audio.Albums._ID,
                                MediaStore.Audio.Albums.ALBUM_ART,
                                MediaStore.Audio.Albums.ALBUM };
                        String selection = MediaStore.Audio.Albums._ID + "=" + albumId;
                        albumCursor = activity.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumColumns, selection, null, null);

                        if (albumCursor != null && albumCursor.moveToFirst()) {
                            albumArtUrl = albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                        }

                        // The retriever opens the file itself; if setDataSource throws, no rows
                        // are added.
                        metadataRetriever = new MediaMetadataRetriever();
                        metadataRetriever.setDataSource(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));

                        // Row order here is the order shown in the list.
                        details.add(new SongDetailItem("Artist", musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))));
                        details.add(new SongDetailItem("Album artist", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)));
                        details.add(new SongDetailItem("Title", musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))));
                        // If the album query found no row, this throws and every row after it is
                        // skipped.
                        details.add(new SongDetailItem("Album", albumCursor.getString(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM))));

                        // DURATION is in milliseconds, and dividing by 1000 truncates to whole
                        // seconds.
                        long duration = Long.parseLong(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))) / 1000;
                        NumberFormat formatter = new DecimalFormat("00");
                        // Example: 245300 ms gives 245 s, then 245/60 = 4 and 245%60 = 5,
                        // formatted as 4:05; long division already truncates, so floor changes
                        // nothing.
                        String trackLength = (int) Math.floor(duration / 60) + ":" + formatter.format(duration % 60);

                        details.add(new SongDetailItem("Track length", trackLength));
                        details.add(new SongDetailItem("Genre", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
                        details.add(new SongDetailItem("Year", musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR))));
                        // Appending an empty string turns a null tag into the text null.
                        details.add(new SongDetailItem("Track number", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) + ""));
                        details.add(new SongDetailItem("Format", musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))));
                        // SIZE is in bytes and is handed to formatSize as a double.
                        details.add(new SongDetailItem("Size", formatSize(Double.parseDouble(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))))));

                        // It has its own try, so a failing path lookup drops only the Path row.
                        try {
                            details.add(new SongDetailItem("Path", shortenPath(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))));
                        }catch (Exception e){}

                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        if(albumCursor != null) {
                            albumCursor.close();
                        }
                        if(metadataRetriever != null) {
                            try { metadataRetriever.release(); } catch (Exception e) {}
                        }
                    }
                }}catch (Exception e){e.printStackTrace();
            }finally {
                if(musicCursor != null) {
                    musicCursor.close();
                }
            }
        }

        // Treats null, the literal text null, or an empty value as no art.
        if (albumArtUrl == null || albumArtUrl.equalsIgnoreCase("null") || albumArtUrl.equalsIgnoreCase("")) {
            iconImage.setImageResource(R.drawable.large_no_image);
        } else {
            // The placeholder shows until the image has loaded.
            ImageLoader.with(activity).load(albumArtUrl).placeholder(R.drawable.large_no_image).into(iconImage);
        }

        // Runs on every path, the error toast included, so the list refreshes with whatever rows
        // exist.
        detailAdapter.notifyDataSetChanged();
    }

    // Replaces the storage root of a file path with a readable label.
    public static String shortenPath(String s){
        // Example: with storage at /storage/emulated/0, the path /storage/emulated/0/Music/a.mp3
        // becomes /My Device/Music/a.mp3; replaceFirst treats the storage path as a regular
        // expression.
        if (s.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
            return s.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), "/My Device");
        }
        else{
            // Otherwise a volume folder named by two groups of four hex digits, such as
            // /storage/1A2B-3C4D, becomes /SD Card; paths matching neither come back unchanged.
            return s.replaceFirst("/storage/\\p{XDigit}{4}-\\p{XDigit}{4}", "/SD Card");
        }
    }

    private void closeActivity(){
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    public String formatSize(double size) {
        String sizeAndUnit = "";

        DecimalFormat format = new DecimalFormat("#.##");
        // The bounds are strict: exactly 1048576 bytes formats as 1024 KB, 3500000 as 3.34 MB and
        // 512 as 512 B; #.## drops trailing zeros, so 2048 gives 2 KB.
        if (size > 1048576L)
            sizeAndUnit = format.format(size / 1048576L)+" MB";
        else if (size > 1024L)
            sizeAndUnit = format.format(size / 1024L)+" KB";
        else
            sizeAndUnit = format.format(size)+" B";

        return sizeAndUnit;
    }


    @Override
    public void onBackPressed() {
        // super already finishes the activity; closeActivity still applies the slide animation.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        if(v == backButton) {
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_song_detail);
        initResources();
        initScreenSize();
        initDimensions();
        // initViews must run before loadSongDetails, which writes to iconImage and detailAdapter.
        initViews();
        loadSongDetails();
    }

    @Override
    public void onDestroy() {
        // The null check covers an onDestroy reached before initViews created the banner.
        if(adBanner!=null)
            adBanner.destroy();
        super.onDestroy();
    }
}
