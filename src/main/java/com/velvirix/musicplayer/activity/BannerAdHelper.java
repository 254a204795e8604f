/*
 * Shows a bottom banner ad inside the banner_ad_container layout of a given view. It tries the
 * com.facebook.ads banner first and, if that banner reports an error, replaces it with a Google
 * Mobile Ads banner in the same container. The container stays hidden until one of the two banners
 * reports a loaded ad. The constructor starts loading at once, so the parent view must already
 * hold the container, and destroy releases the first banner when the host goes away.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.velvirix.musicplayer.R;

public class BannerAdHelper {
    private AdView adView;
    private LinearLayout adContainer;
    private Activity activity;
    private Resources resources;
    private View parentView;

    public BannerAdHelper(Activity activity, Resources resources, View parentView) {
        this.activity = activity;
        this.resources = resources;
        this.parentView = parentView;

        loadAd();
    }

    public void loadAd() {
        try {
            adContainer = (LinearLayout) parentView.findViewById(R.id.banner_ad_container);
            // Hidden until a banner loads, so no empty strip shows while the request is pending or
            // when both banners fail.
            adContainer.setVisibility(View.GONE);
            adView = new AdView(activity, resources.getString(R.string.FB_BOTTOM_BANNER_PLACEMENT_ID), AdSize.BANNER_HEIGHT_50);

            // Clearing first lets a repeated loadAd replace the earlier banner instead of adding a
            // second one beside it.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("tag", "er > " + adError.getErrorMessage());
                    // The failed banner is removed so the fallback takes its place; the container
                    // stays hidden unless the fallback also loads.
                    adContainer.removeAllViews();

                    com.google.android.gms.ads.AdView adMobBannerAd = new com.google.android.gms.ads.AdView(activity);
                    adMobBannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adMobBannerAd.setAdUnitId(resources.getString(R.string.ADMOB_BOTTOM_BANNER_UNIT_ID));
                    adMobBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adContainer.setBackgroundColor(resources.getColor(R.color.coloradbg));
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adMobBannerAd.loadAd(adRequest);

                    adContainer.addView(adMobBannerAd);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("tag", "ad loaded > ");
                    adContainer.setBackgroundResource(R.drawable.ad_bg);
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            adView.loadAd();
        } catch (Exception e) {
            // Any setup failure is logged and leaves no banner shown, for example when parentView
            // has no container and the lookup returns null.
            Log.e("tag", "error ad : " + e.toString());
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
