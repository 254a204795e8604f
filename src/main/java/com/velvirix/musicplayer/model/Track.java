/*
 * Carries one song between the media store, the lists and MusicService. The three constructors
 * fill different subsets, so a field one leaves out stays 0, null or false. compareTo orders songs
 * by title, ignoring case. The checked and selected flags are row state carried on the model.
 */
package com.velvirix.musicplayer.model;

import java.io.Serializable;

/**
 * One song. The path is what playSource and data_path receive; the play state (1 playing,
 * 2 paused, 3 stopped) is set on the service's current song.
 */
public class Track implements Serializable, Comparable<Track> {

    private long id;
    private long albumId;
    private String title;
    private String artist;
    private String path;
    private String albumArt;
    private long duration;
    private long dateAdded;
    /**
     * Holds the list index when SongRowHolder.playDelayed builds the current song.
     */
    private int playOrder;
    private int songPosition;
    private int playState;
    /**
     * checked holds row_song_select's tick. selected has a setter but no getter.
     */
    private boolean checked;
    private boolean selected;

    public Track() {
    }

    /**
     * The media store constructor plus dateAdded, with everything else delegated.
     */
    public Track(long id, long albumId, String title, String artist, String data, String duration,
                 String albumArt, long dateAdded) {
        this(id, albumId, title, artist, data, duration, albumArt);
        this.dateAdded = dateAdded;
    }

    public Track(long id, long albumId, String title, String artist, String data, String duration,
                 String albumArt) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.path = data;
        this.albumArt = albumArt;
        // The duration arrives as text. "215000" becomes 215000, while null or non-numeric text
        // leaves it 0.
        try {
            this.duration = Long.parseLong(duration);
        } catch (Exception ignored) {
        }
    }

    /**
     * Used for the service's current song. albumId, duration and dateAdded stay 0.
     */
    public Track(long id, String title, String artist, String path, String albumArt, int playOrder,
                 int playState) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.albumArt = albumArt;
        this.playOrder = playOrder;
        this.playState = playState;
    }

    @Override
    public int compareTo(Track other) {
        // A null title compares as the text "null" rather than throwing.
        return String.valueOf(title).compareToIgnoreCase(String.valueOf(other.title));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    public int getSongPosition() {
        return songPosition;
    }

    public void setSongPosition(int songPosition) {
        this.songPosition = songPosition;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
