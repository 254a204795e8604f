/*
 * Sets up process-wide services when the app starts and keeps the shared track and album lists
 * used across screens. onCreate starts crash reporting and the two ad SDKs. Then, unless it is
 * running in the ads process, it opens the playlist database, starts MusicService if no instance
 * exists, empties the track list, creates default playlists and registers the lifecycle tracker.
 * The static lists live for the whole process. Setters replace their contents in place, so
 * references returned by the getters stay valid.
 */
package com.velvirix.musicplayer.application;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.model.Album;
import com.velvirix.musicplayer.model.Track;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class GlobalApplication extends Application {

	private PlaylistDatabase playlistDatabase;
	/**
	 * Static, so the list outlives any activity; getTracks returns this same object, and changes
	 * made by any caller are seen by all.
	 */
	private static ArrayList<Track> tracks = new ArrayList<>();
	private static ArrayList<Album> albums = new ArrayList<>();
	private static String recentlyAddedCover = "";
	private static boolean splashVisible;
	private Context appContext;

	public static void setRecentlyAddedCover(String cover) {
		recentlyAddedCover = cover;
	}

	public static void setAlbums(ArrayList<Album> albums) {
		// Copied first, as the argument may be the shared list itself.
		ArrayList<Album> copy = new ArrayList<>(albums);
		GlobalApplication.albums.clear();
		GlobalApplication.albums.addAll(copy);
	}

	public static void setSplashVisible(boolean splashVisible) {
		GlobalApplication.splashVisible = splashVisible;
	}

	public static boolean isSplashVisible() {
		return splashVisible;
	}

	/**
	 * Returns the shared list itself, and setAlbums refills it in place, so a held reference sees
	 * the new contents.
	 */
	public static ArrayList<Album> getAlbums() {
		return GlobalApplication.albums;
	}

	public static void setTracks(ArrayList<Track> tracks) {
		// Copied first, as the argument may be the shared list itself.
		ArrayList<Track> copy = new ArrayList<>(tracks);
		GlobalApplication.tracks.clear();
		GlobalApplication.tracks.addAll(copy);
	}

	public static ArrayList<Track> getTracks() {
		return GlobalApplication.tracks;
	}

	public static String getRecentlyAddedCover() {
		return recentlyAddedCover;
	}

	/**
	 * Computes a SHA-1 digest of each signing certificate and Base64-encodes it; a missing package
	 * or algorithm is silently ignored.
	 */
	private void checkSignature() {
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				md.update(signature.toByteArray());
				Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {

		}
	}

	/**
	 * Uses playlistDatabase, so it can run only after onCreate has created it.
	 */
	private void initPlaylists() {
		// check if default playlists have been created
		if (!playlistDatabase.hasPlaylists()) {

			// create default playlists
			playlistDatabase.createDefaultPlaylists();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		// initialize AdMob
		MobileAds.initialize(this, getResources().getString(R.string.ADMOB_APP_ID));

		AudienceNetworkAds.initialize(this);
		// In the ads process the method returns here, so appContext and playlistDatabase stay null
		// in that process.
		if (AudienceNetworkAds.isInAdsProcess(this)) return;

		appContext = this;
		playlistDatabase = new PlaylistDatabase(appContext);

		// ensure the music service is running
		try {
			// The service is started only when it has no instance; any exception from the check or
			// the start is ignored so start-up continues.
			if (MusicService.getInstance() == null) {
				Intent musicServiceIntent = new Intent(appContext, MusicService.class);
				appContext.startService(musicServiceIntent);
			}
		} catch (Exception ignored) {

		}
		// ensure the shared track list is empty
		tracks.clear();

		// create the default playlists if they are missing
		initPlaylists();

		// hash the signing certificates of the app
		checkSignature();

		// One tracker object receives both activity lifecycle callbacks and component callbacks
		// such as configuration and memory events.
		AppLifecycleTracker appLifecycleTracker = new AppLifecycleTracker(this);
		registerActivityLifecycleCallbacks(appLifecycleTracker);
		registerComponentCallbacks(appLifecycleTracker);
	}
}
