/*
 * Feeds a RecyclerView with songs interleaved with native banner ads: an ad row sits at each
 * position divisible by 9, and up to eight song rows follow it. getItemCount sizes the list and
 * grows adItems. onBindViewHolder maps each position either to an ad slot (position / 9) or to a
 * song (position - position / 9 - 1). bindNativeAd fills an ad row once its ad has loaded, and the
 * ad is cached in the slot's holder for later binds. A song row shows the track's art, its artist
 * and the playing state read from MusicService, and a tap plays the track after a delay;
 * getSectionName supplies the fast-scroll letter through the same mapping.
 */
package com.velvirix.musicplayer.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.NativeAdHolder;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.ImageLoader;
import com.velvirix.musicplayer.widget.fastscroll.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SectionIndexer {
    /**
     * The constructor stores the caller's list as is, replacing this initial empty one.
     */
    private ArrayList<Track> songs = new ArrayList<>();
    /**
     * One holder per ad slot, indexed by position / 9. It is only ever grown, in getItemCount, and
     * keeps the slots of a longer list that a shorter one no longer shows.
     */
    List<NativeAdHolder> adItems = new ArrayList<>();
    private Typeface titleTypeface, artistTypeface;
    /**
     * Passed unchanged to DialogUtils.playTrackAt when a song row is tapped.
     */
    private int sourceId;
    private Activity activity;
    private int screenHeight, screenWidth;
    private Resources resources;

    // Padding and size variables for resizing
    private int rowVerticalPadding, rowSmallPadding, dataPadding;
    private int buttonSize, buttonExtraWidth, iconSize;
    private int titleBottomPadding;

    public SongAdapter2(ArrayList<Track> songs,
                        Activity activity, Resources resources,
                        int screenHeight, int screenWidth,
                        Typeface titleTypeface, Typeface artistTypeface,
                        int sourceId) {
        this.songs = songs;
        this.activity = activity;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.resources = resources;
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.sourceId = sourceId;

        // Sizes are computed here, before any holder exists, because SongViewHolder reads them
        // when it is created.
        computeSizes();
    }

    /**
     * Static because it needs no adapter state; its NativeAdLayout stays hidden until an ad is
     * bound.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout topLayout;
        NativeAdLayout adLayout;

        AdViewHolder(View row) {
            super(row);
            topLayout = row.findViewById(R.id.layout_top);
            adLayout = row.findViewById(R.id.nativeAdLayout);
        }
    }

    /**
     * Inner rather than static because it sizes its views from the adapter's computed values at
     * creation, so a recycled holder keeps those sizes with no further work.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout, dataLayout;
        ImageView iconView, playView;
        TextView titleView, artistView;

        SongViewHolder(View row) {
            super(row);
            mainLayout = row.findViewById(R.id.layout_main);
            mainLayout.setPadding(0, rowVerticalPadding, 0, rowVerticalPadding);

            iconView = row.findViewById(R.id.img_icon);
            iconView.getLayoutParams().width = iconSize;
            iconView.getLayoutParams().height = iconSize;

            dataLayout = row.findViewById(R.id.layout_data);
            dataLayout.setPadding(buttonExtraWidth, 0, dataPadding, 0);
            titleView = row.findViewById(R.id.txt_song_name);
            titleView.setTypeface(titleTypeface);
            titleView.setPadding(0, 0, 0, titleBottomPadding);

            artistView = row.findViewById(R.id.txt_artist_name);
            artistView.setTypeface(artistTypeface);

            playView = row.findViewById(R.id.img_play);
            // The play button is buttonSize less rowSmallPadding on each side, 135 - 16 = 119 px
            // on a 1080 px wide screen.
            playView.getLayoutParams().width = buttonSize - rowSmallPadding;
            playView.getLayoutParams().height = buttonSize - rowSmallPadding;
            playView.setPadding(dataPadding, dataPadding, dataPadding, dataPadding);
        }
    }

    /**
     * Truncated percentages of the screen: for 1080 x 1920, titleBottomPadding = 1920 * 0.416 /
     * 100 = 7.99 -> 7, rowVerticalPadding 39, rowSmallPadding 16, dataPadding 33, buttonExtraWidth
     * 50, buttonSize 135 and iconSize 202.
     */
    private void computeSizes() {
        titleBottomPadding = (int) (screenHeight * 0.416 / 100);
        rowVerticalPadding = (int) (screenHeight * 2.083 / 100);

        rowSmallPadding = (int) (screenWidth * 1.563 / 100);
        dataPadding = (int) (screenWidth * 3.125 / 100);
        buttonExtraWidth = (int) (screenWidth * 4.688 / 100);
        buttonSize = (int) (screenWidth * 12.5 / 100);
        iconSize = (int) (screenWidth * 18.75 / 100);
    }

    @Override
    public int getItemCount() {
        // One ad per full eight songs plus a leading one, which equals the number of positions
        // divisible by 9 in the resulting range. 16 songs give 16 / 8 + 1 = 3 ads and 19 rows,
        // with ads at 0, 9 and 18. 10 songs give 2 ads and 12 rows, and no songs still give a
        // single ad row.
        int adCount = songs.size() / 8 + 1;
        if (adCount > adItems.size()) {
            for (int i = adItems.size(); i < adCount; i++) {
                adItems.add(new NativeAdHolder());
            }
        }

        return songs.size() + adCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the ad rows at positions 0, 9, 18 and so on; type 0 is a song row.
        return position % 9 == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View row;
        if (viewType == 1) {
            row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_native_ad_unit, parent, false);
            viewHolder = new AdViewHolder(row);
        } else {
            row = LayoutInflater.from(activity).inflate(R.layout.row_songs, parent, false);
            viewHolder = new SongViewHolder(row);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            final AdViewHolder adHolder = (AdViewHolder) holder;
            // Hidden first so that a recycled holder does not show another slot's ad while this
            // slot's ad is pending.
            adHolder.adLayout.setVisibility(View.GONE);

            final int adIndex = position / 9;
            // A slot whose ad has loaded is rebound from its cached holder. Otherwise a new
            // request starts, so a slot still loading gets another request each time it is bound.
            if (adItems.size() > adIndex && adItems.get(adIndex).isLoaded()) {
                bindNativeAd(adHolder, adItems.get(adIndex).getAd());
            } else {
                final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity,
                        resources.getString(R.string.FB_NATIVE_BANNER_PLACEMENT_ID));
                nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores callbacks for any ad object other than the one this listener was
                        // made for.
                        if (nativeBannerAd != ad) {
                            return;
                        }

                        // The ad is cached in its slot before the holder check, so a later bind of
                        // this slot uses it even when this holder has moved to another slot.
                        adItems.get(adIndex).setAd(nativeBannerAd);
                        adItems.get(adIndex).setLoaded(true);

                        // A holder recycled for another slot meanwhile is left to that slot.
                        if (adHolder.getAdapterPosition() / 9 == adIndex) {
                            bindNativeAd(adHolder, nativeBannerAd);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
                nativeBannerAd.loadAd();
            }
        } else if (holder != null) {
            // Subtracts the ad rows up to and including this position's block: position 1 gives
            // song 0, position 10 gives 10 - 1 - 1 = 8 and position 17 gives 15.
            final int songIndex = position - position / 9 - 1;
            final Track track = songs.get(songIndex);

            SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.titleView.setText(track.getTitle());

            String artist;
            // A null or empty artist falls back to the unknown-artist string.
            if (track.getArtist() == null || track.getArtist().equals("")) {
                artist = resources.getString(R.string.artist_unknown);
            } else {
                artist = track.getArtist();
            }
            songHolder.artistView.setText(artist);

            // Null, empty and the literal text "null" in any case all take the placeholder
            // drawable; otherwise the image loads with that placeholder shown meanwhile.
            if (track.getAlbumArt() == null || track.getAlbumArt().equalsIgnoreCase("null") ||
                    track.getAlbumArt().equalsIgnoreCase("")) {
                songHolder.iconView.setImageResource(R.drawable.row_no_image);
            } else {
                ImageLoader.with(activity)
                        .load(track.getAlbumArt())
                        .placeholder(R.drawable.row_no_image)
                        .into(songHolder.iconView);
            }

            // Show the playing animation, the stop icon or the play icon
            if (MusicService.getInstance().getCurrentSong().getId() == track.getId()) {
                // A play state of 1 on the current song selects the animation; any other value shows the
                // stop icon.
                if (MusicService.getInstance().getCurrentSong().getPlayState() == 1) {
                    // The color filter is cleared so the animation shows its own colors; the two
                    // icon branches below set their own tint, so a recycled holder never keeps a
                    // stale one.
                    songHolder.playView.setColorFilter(null);
                    ImageLoader.with(activity)
                            .load(R.raw.play_anim)
                            .into(songHolder.playView);
                } else {
                    songHolder.playView.setImageResource(R.drawable.play_stop);
                    songHolder.playView.setColorFilter(resources.getColor(R.color.colorimageblue),
                            PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                // Rows other than the current song show the play icon in the default tint.
                songHolder.playView.setImageResource(R.drawable.row_play);
                songHolder.playView.setColorFilter(resources.getColor(R.color.colorimage),
                        PorterDuff.Mode.SRC_ATOP);
            }

            songHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Playback is posted to run after the ripple_anim_delay integer resource
                        // instead of at once; any exception from posting is swallowed.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // songIndex was fixed at bind time, so it is checked against the
                                // list size again when the delay ends.
                                if (songIndex != -1 && songIndex < songs.size()) {
                                    DialogUtils.playTrackAt(songIndex, sourceId, songs, false);
                                    // The current song is replaced with a copy of this track that
                                    // carries its list index, and then playback of its path
                                    // starts.
                                    MusicService.getInstance().setCurrentSong(new Track(
                                            track.getId(), track.getTitle(), track.getArtist(),
                                            track.getPath(), track.getAlbumArt(), songIndex,
                                            3));
                                    MusicService.getInstance().playSource(track.getPath(), track.getId());
                                }
                            }
                        }, resources.getInteger(R.integer.ripple_anim_delay));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Does nothing for a null ad, which leaves the row hidden as onBindViewHolder left it.
     */
    private void bindNativeAd(AdViewHolder adHolder, NativeBannerAd ad) {
        if (ad != null) {
            // A cached ad may still be registered to the views of an earlier bind, so it is
            // detached before a fresh ad view is built and registered.
            ad.unregisterView();

            // Add the Ad view into the ad container.
            NativeAdLayout nativeAdLayout = adHolder.adLayout;
            LayoutInflater inflater = LayoutInflater.from(activity);

            // Inflate the Ad view.
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit,
                    nativeAdLayout, false);
            // Replaces whatever an earlier bind put in the container.
            nativeAdLayout.removeAllViews();
            nativeAdLayout.addView(adView);

            LinearLayout mainView = adView.findViewById(R.id.layout_main);
            mainView.setPadding(rowSmallPadding, rowVerticalPadding, rowSmallPadding, rowVerticalPadding);

            //Add the AdIconView
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
            nativeAdIcon.getLayoutParams().width = iconSize;
            nativeAdIcon.getLayoutParams().height = iconSize;

            //Setting padding
            LinearLayout dataLayout = adView.findViewById(R.id.layout_data);
            dataLayout.setPadding(dataPadding, 0, dataPadding, 0);

            //Add the Title
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            nativeAdTitle.setTypeface(titleTypeface);
            nativeAdTitle.setPadding(0, 0, 0, titleBottomPadding);

            //Add the Social Context
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            nativeAdSocialContext.setTypeface(artistTypeface);

            //Adjust CallToAction button size and padding
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
            // On a 1080 px wide screen the button is 135 + 50 = 185 px wide and 135 - 16 = 119 px
            // high.
            nativeAdCallToAction.getLayoutParams().width = buttonSize + buttonExtraWidth;
            nativeAdCallToAction.getLayoutParams().height = buttonSize - rowSmallPadding;
            nativeAdCallToAction.setPadding(rowSmallPadding / 2, rowSmallPadding,
                    rowSmallPadding / 2, rowSmallPadding);

            //Add the AdChoices icon
            RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(activity, ad, adHolder.adLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            //Add sponsored View
            TextView nativeAdSponsored = adView.findViewById(R.id.native_ad_sponsored_label);

            // Setting the Text
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            // Without a call to action the button is made invisible rather than gone, so it still
            // takes its space in the row.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdSponsored.setText(ad.getSponsoredTranslation());

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Only the title and the button are registered as clickable; the icon view is passed
            // as the ad's icon.
            ad.registerViewForInteraction(adView, nativeAdIcon, clickableViews);

            // The background and visibility are set last, once every field of the ad view is
            // filled.
            adHolder.topLayout.setBackgroundResource(R.drawable.nativead_bg);
            adHolder.adLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getSectionName(int position) {
        // Maps the adapter position to a song as onBindViewHolder does; an ad row takes the song
        // before it, and the first ad row the first song.
        Track song = songs.get(Math.max(position - position / 9 - 1, 0));
        String name = String.valueOf(song.getTitle().charAt(0));
        // Only an ASCII letter is kept, then uppercased, so a title "beat" gives B while "3am" or
        // "Été" gives #.
        if (!name.matches("[a-zA-Z]")) {
            name = "#";
        }
        name = name.toUpperCase();

        return name;
    }
}
