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
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f;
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
            adContainer.setVisibility(View.GONE);
            adView = new AdView(activity, resources.getString(R.string.FB_BOTTOM_BANNER_PLACEMENT_ID), AdSize.BANNER_HEIGHT_50);

            adContainer.removeAllViews();
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("tag", "er > " + adError.getErrorMessage());
                    adContainer.removeAllViews();

                    f adMobBannerAd = new f(activity);
                    adMobBannerAd.setAdSize(e_2.g);
                    adMobBannerAd.setAdUnitId(resources.getString(R.string.ADMOB_BOTTOM_BANNER_UNIT_ID));
                    adMobBannerAd.setAdListener(new b_2() {
                        @Override
                        public void a() {
                            adContainer.setBackgroundColor(resources.getColor(R.color.coloradbg));
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    d_2 adRequest = new d_2.a_2().a();
                    adMobBannerAd.a(adRequest);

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
