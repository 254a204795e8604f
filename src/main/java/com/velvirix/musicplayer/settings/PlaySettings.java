/*
 * Wraps one private SharedPreferences file with a getter and setter per key. Each getter supplies
 * the default for a value never stored, and each setter writes its one key with apply.
 */
package com.velvirix.musicplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's stored settings: repeat mode (1 off, 2 all, 3 one), shuffle, the favourites
 * playlist id, the interstitial counter and whether the one-time alert was shown.
 */
public class PlaySettings {

    private static final String PREFS_NAME = "play_settings";
    private static final String KEY_REPEAT_MODE = "repeat_mode";
    private static final String KEY_SHUFFLE = "shuffle";
    private static final String KEY_FAVOURITE_PLAYLIST_ID = "favourite_playlist_id";
    private static final String KEY_AD_COUNTER = "ad_counter";
    private static final String KEY_ALERT_SHOWN = "alert_shown";

    private SharedPreferences preferences;

    public PlaySettings(Context context) {
        // MODE_PRIVATE keeps the file to this app's user id.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getRepeatMode() {
        // Defaults to 1, repeat off, until a mode is stored.
        return preferences.getInt(KEY_REPEAT_MODE, 1);
    }

    public void setRepeatMode(int repeatMode) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following get sees the new value.
        preferences.edit().putInt(KEY_REPEAT_MODE, repeatMode).apply();
    }

    public boolean isShuffle() {
        return preferences.getBoolean(KEY_SHUFFLE, false);
    }

    public void setShuffle(boolean shuffle) {
        preferences.edit().putBoolean(KEY_SHUFFLE, shuffle).apply();
    }

    public int getFavouritePlaylistId() {
        // 0 when no favourites playlist id was ever stored.
        return preferences.getInt(KEY_FAVOURITE_PLAYLIST_ID, 0);
    }

    public void setFavouritePlaylistId(int playlistId) {
        preferences.edit().putInt(KEY_FAVOURITE_PLAYLIST_ID, playlistId).apply();
    }

    /**
     * Starts at 0. The counter is stored as given, with no wrap or limit here.
     */
    public int getAdCounter() {
        return preferences.getInt(KEY_AD_COUNTER, 0);
    }

    public void setAdCounter(int adCounter) {
        preferences.edit().putInt(KEY_AD_COUNTER, adCounter).apply();
    }

    public boolean isAlertShown() {
        // false until setAlertShown(true) has been called.
        return preferences.getBoolean(KEY_ALERT_SHOWN, false);
    }

    public void setAlertShown(boolean alertShown) {
        preferences.edit().putBoolean(KEY_ALERT_SHOWN, alertShown).apply();
    }
}
