/*
 * Runs the main screen: a header with a search button, three tabs paging between album, song and
 * playlist fragments, the shared mini player bar, a banner ad and interstitial ads. onCreate
 * builds fields, screen size, scaled sizes and views in that order, then shows the player bar and,
 * once, a device-specific alert. The activity, bottom bar, player bar and playlist fragment sit in
 * static fields so the static refreshAllPages can update this screen and the other screens' bars
 * and lists after playback changes. Page changes and search taps count toward an interstitial
 * shown every third time.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.settings.PlaySettings;
import com.velvirix.musicplayer.fragment.AlbumsFragment;
import com.velvirix.musicplayer.fragment.PlaylistFragment;
import com.velvirix.musicplayer.fragment.TracksFragment;
import com.velvirix.musicplayer.listener.ConfirmCallback;

public class HomeActivity extends SeekProgressFragmentActivity implements View.OnClickListener
{
    String tag = "HomeActivity";

    // Context
    private static Activity activity;
    /**
     * Typed as HomeActivity, unlike the static activity, for handing to the fragments and to
     * SearchSongsActivity.
     */
    private HomeActivity self;
    private Resources resources;

    private HomePagerAdapter pagerAdapter;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd interstitialAd;

    // Data
    private static int screenWidth;
    private static int screenHeight;

    // Typeface
    private Typeface titleTypeface, bodyTypeface;

    // Preferences
    private PlaySettings settings;

    // Layout
    private TextView titleOneText, titleTwoText;
    private ImageView searchButton;
    private LinearLayout headerLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private static View bottomBar;
    private static MiniPlayerBar playerBar;
    /**
     * Set in getItem when the playlists page is created; static so refreshAllPages can reload its
     * playlists.
     */
    private static Fragment playlistFragment;

    // Ad layout
    private View adLayout;

    // Dimensions
    private int headerTopPadding, iconPadding, smallPadding, searchIconSize, tabPadding;

    // Ad helper
    private BannerAdHelper adHelper;

    /**
     * Inflates a custom tab whose text leans toward the middle: the first tab aligns to its end,
     * the third to its start, the middle one centers. Side tabs are at least 14 smallPadding wide,
     * the middle one 12; with smallPadding 16 that is 224 and 192 pixels. The tab must already
     * exist, so this runs after setupWithViewPager.
     */
    private void createTabView(int position, String title){
        View tabView = LayoutInflater.from(activity).inflate(R.layout.custom_fix_tab, null);
        TextView txtTitle = (TextView) tabView.findViewById(R.id.txt_header);
        txtTitle.setText(title);
        txtTitle.setTypeface(titleTypeface);
        txtTitle.setPadding(smallPadding, tabPadding, smallPadding, tabPadding);
        if(position == 0) {
            txtTitle.setGravity((Gravity.END | Gravity.BOTTOM));
            txtTitle.setMinWidth(smallPadding * 14);
        } else if(position == 2){
            txtTitle.setGravity((Gravity.START | Gravity.BOTTOM));
            txtTitle.setMinWidth(smallPadding * 14);
        }else {
            txtTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            txtTitle.setMinWidth(smallPadding * 12);
        }
        tabLayout.getTabAt(position).setCustomView(tabView);
    }

    /**
     * Rebuilds the mini player bar over bottomBar and shows it only while the service has a
     * current song with a nonzero id; unlike the album screen it changes no list padding.
     */
    public static void refreshPlayerBar (){
        playerBar = new MiniPlayerBar(screenHeight, screenWidth, activity, bottomBar, activity) {};

        // Set visibility
        if(MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getId() != 0){
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each step has its own catch so a screen that is not open, with its statics null, does not
     * stop the rest. The playlist reload waits 1000 ms, posted on this screen's bottomBar, so it
     * needs this activity's views to exist.
     */
    public static void refreshAllPages() {
        try{
            refreshPlayerBar();
        }catch (Exception ignored){}
        try{
            SearchSongsActivity.refreshPlayerBar();
        }catch (Exception ignored){}
        try{
            PlaylistSongsActivity.refreshPlayerBar();
        }catch (Exception ignored){}
        try{
            AlbumDetailActivity.refreshPlayerBar();
        }catch (Exception ignored){}
        try{
            TracksFragment.adapter.notifyDataSetChanged();
        }catch (Exception ignored){}
        try{
            AlbumDetailActivity.songAdapter.notifyDataSetChanged();
        }catch (Exception ignored){}
        try{
            PlaylistSongsActivity.adapter.notifyDataSetChanged();
        }catch (Exception ignored){}
        try{
            SearchSongsActivity.songAdapter.notifyDataSetChanged();
        }catch (Exception ignored){}
        try{
            bottomBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(playlistFragment != null) {
                            PlaylistFragment fragment = (PlaylistFragment) playlistFragment;
                            fragment.reloadPlaylists();
                        }
                    }catch (Exception ignored){}
                }
            }, 1000);
        } catch (Exception ignored){}
    }
    /**
     * Shows a message only when the device manufacturer matches a name from resources, ignoring
     * case; confirming opens the component named by two other resources, and any failure, such as
     * a missing component, is swallowed.
     */
    private void showXiaomiAlert(){
        try{
            if(resources.getString(R.string.xiaomi_name).equalsIgnoreCase(android.os.Build.MANUFACTURER)){
                // This device is a Xiaomi device.

                DialogUtils.showMessageDialog(activity, screenWidth, screenHeight, titleTypeface, bodyTypeface, resources.getString(R.string.alert_xiaomi), new ConfirmCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        try{
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(resources.getString(R.string.xiaomi_package), resources.getString(R.string.xiaomi_class)));

                            startActivity(intent);
                        }catch (Exception ignored){}
                    }
                });
            }
        } catch (Exception ignored){}
    }

    /**
     * Sets the static activity and self before anything uses them, and creates the settings that
     * hold the ad counter and the alert flag.
     */
    private void initFields(){
        activity = this;
        self = this;
        resources = this.getResources();

        settings = new PlaySettings(activity);

        // Typeface
        titleTypeface = DialogUtils.getTitleTypeface(activity);
        bodyTypeface = DialogUtils.getBodyTypeface(activity);
    }

    private void readScreenSize(){
        // Size
        Display display = this.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        else
        {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Vertical sizes scale with screenHeight, the rest with screenWidth, each cut to an int. For
     * 1080 by 1920 pixels: headerTopPadding 20, tabPadding 48, smallPadding 16, iconPadding 33,
     * searchIconSize 128.
     */
    private void computeDimensions(){
        headerTopPadding = (int)((screenHeight * 1.042)/ 100);
        tabPadding = (int)((screenHeight * 2.5)/ 100);
        smallPadding = (int)((screenWidth * 1.563)/ 100);
        iconPadding = (int)((screenWidth * 3.125)/ 100);
        searchIconSize = (int)((screenWidth * 11.875)/ 100);
    }

    /**
     * Setup all the views
     */
    private void setupViews() {
        // Header layout
        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        // Left inset is smallPadding plus iconPadding, 16 + 33 = 49 pixels on a 1080-wide screen,
        // against 16 on the right.
        headerLayout.setPadding((smallPadding + iconPadding), headerTopPadding, smallPadding, 0);

        // Header
        titleOneText = (TextView) findViewById(R.id.txt_title1);
        titleOneText.setTypeface(titleTypeface);
        titleTwoText = (TextView) findViewById(R.id.txt_title2);
        titleTwoText.setTypeface(titleTypeface);

        // Search Button
        searchButton = (ImageView) findViewById(R.id.img_search);
        searchButton.getLayoutParams().width = searchIconSize;
        searchButton.getLayoutParams().height = searchIconSize;
        searchButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        searchButton.setOnClickListener(this);

        // Tab layout
        tabLayout = (TabLayout) findViewById(R.id.tab_home);
        // Three tabPaddings plus headerTopPadding: 3 × 48 + 20 = 164 pixels on a 1920-high screen.
        tabLayout.getLayoutParams().height = (2 * (tabPadding)) + tabPadding + headerTopPadding;

        // View pager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Marks only the tab matching the new page as selected by toggling the first child
                // of each custom tab view, whose root must be a LinearLayout.
                for(int i = 0; i < tabLayout.getTabCount(); i++) {
                    LinearLayout layout = (LinearLayout) tabLayout.getTabAt(i).getCustomView();
                    layout.getChildAt(0).setSelected((position == i));
                }
                // Opening the playlists page reloads its list, and every page change reloads the
                // banner; both share one catch, so a reload failure also skips the banner load.
                try {
                    if (position == 2 && playlistFragment != null) {
                        // Reload Playlist
                        PlaylistFragment fragment = (PlaylistFragment) playlistFragment;
                        fragment.reloadPlaylists();
                    }
                    adHelper.loadAd();
                }catch (Exception ignored){}

                // Show ads
                try {
                    showAdIfDue();
                }catch (Exception ignored){}
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) {}
        });

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive from any position.
        viewPager.setOffscreenPageLimit(2);
        // Opens on the songs page.
        viewPager.setCurrentItem(1);
        // Creates the tabs from the adapter, titled by getPageTitle; the custom views set next
        // replace how they look, so they must come after this.
        tabLayout.setupWithViewPager(viewPager);

        // Create custom tabs
        createTabView(0, resources.getString(R.string.tab_albums));
        createTabView(1, resources.getString(R.string.tab_songs));
        createTabView(2, resources.getString(R.string.tab_playlists));

        // Bottom Bar
        bottomBar = findViewById(R.id.layout_bottom);

        // Ad layout
        adLayout = findViewById(R.id.layout_ad);
        adHelper = new BannerAdHelper(
                activity, resources, adLayout);

        // This AdMob interstitial is created here but first requested only when a due showAdIfDue
        // finds neither ad loaded.
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
        admobInterstitial.setAdUnitId(resources.getString(R.string.ADMOB_FULL_SCREEN_UNIT_ID));

        interstitialAd = new InterstitialAd(this, resources.getString(R.string.FB_INTERSTRIAL_PLACEMENT_ID));
        loadInterstitialAd();
    }
    /**
     * Requests a Facebook interstitial only if none is already loaded, so it can be called again
     * after each dismissal.
     */
    private void loadInterstitialAd() {
        // Load a new interstitial ad
        if(!interstitialAd.isAdLoaded()){
            interstitialAd.loadAd();
        }
    }
    /**
     * The counter is kept in PlaySettings rather than a field, and each page change or search tap
     * adds one: counts run 1, 2, 3, then reset to 0 and an ad is tried. A loaded Facebook ad comes
     * first, then a loaded AdMob ad; if neither is ready, AdMob is asked to load and no ad is
     * shown this turn.
     */
    public void showAdIfDue(){
        // An interstitial is shown on every third call
        settings.setAdCounter(settings.getAdCounter() + 1);
        if (settings.getAdCounter() >= 3) {
            settings.setAdCounter(0);
            try {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // The listener only acts on dismissal, when it requests the next Facebook ad.
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {}
                        @Override
                        public void onAdLoaded(Ad ad) {}
                        @Override
                        public void onAdClicked(Ad ad) {}
                        @Override
                        public void onLoggingImpression(Ad ad) {}

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {}
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            loadInterstitialAd();
                        }
                    });
                    interstitialAd.show();
                } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    admobInterstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Load the next interstitial.
                            admobInterstitial.loadAd(new AdRequest.Builder().build());
                        }
                    });
                    admobInterstitial.show();
                } else {
                    admobInterstitial.loadAd(new AdRequest.Builder().build());
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes this instance to the search screen through its static field before starting it,
        // then counts the tap toward an interstitial.
        if(v == searchButton){
            // Show search box
            try{ SearchSongsActivity.homeActivity = self; }catch (Exception ignored){}
            Intent searchIntent = new Intent(activity, SearchSongsActivity.class);
            startActivity(searchIntent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            try {
                showAdIfDue();
            }catch (Exception ignored){}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are not restored from saved state: they get their sizes and this activity only
        // from getItem, which also keeps playlistFragment on the page shown.
        super.onCreate(null);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set content view
        setContentView(R.layout.activity_home);

        // initFields comes first because later steps use activity, settings and the typefaces.
        // setupViews needs the computed sizes, and refreshPlayerBar needs bottomBar.
        initFields();
        readScreenSize();
        computeDimensions();
        setupViews();
        refreshPlayerBar();

        // The flag is set right after the first attempt, whether or not the device matched, so the
        // check runs only once.
        if(!settings.isAlertShown()){
            showXiaomiAlert();
            settings.setAlertShown(true);
        }
    }

    /**
     * Releases the banner helper and the Facebook interstitial before the base teardown.
     */
    @Override
    public void onDestroy() {

        // Destroy banner ad
        if(adHelper != null){
            adHelper.destroy();
        }

        // Destroy interstitial ad
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Supplies the three pages; each new fragment gets the screen size and this activity.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public int getCount() {
            return 3;
        }

        /**
         * FragmentPagerAdapter calls this only for a page it has not created yet, so
         * playlistFragment is captured when the playlists page is first built; any position past 2
         * falls back to a songs page.
         */
        @Override public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return AlbumsFragment.newInstance(screenWidth, screenHeight, self);
                case 1:
                    return TracksFragment.newInstance(screenWidth, screenHeight, self);
                case 2:
                    playlistFragment = PlaylistFragment.newInstance(screenWidth, screenHeight, self);
                    return playlistFragment;
                default:
                    return TracksFragment.newInstance(screenWidth, screenHeight, self);
            }
        }

        /**
         * These titles label the tabs made by setupWithViewPager until createTabView gives each
         * tab its own text.
         */
        @Override public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

    }
}
