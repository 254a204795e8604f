/*
 * Holds an album's media store fields, which a constructor sets once and getters read. compareTo
 * orders albums by name, ignoring case.
 */
package com.velvirix.musicplayer.model;

import java.io.Serializable;

/**
 * One album of the media store. The description holds the album's first year.
 */
public class Album implements Serializable, Comparable<Album> {

    private long id;
    private String name;
    private String albumArt;
    private String artist;
    private String description;
    private int songCount;

    public Album() {
    }

    /**
     * Only the id and art are set, so the name, artist and description stay null and the song
     * count 0.
     */
    public Album(long id, String albumArt) {
        this.id = id;
        this.albumArt = albumArt;
    }

    public Album(long id, String name, String albumArt, String artist, String firstYear, int songCount) {
        this.id = id;
        this.name = name;
        this.albumArt = albumArt;
        this.artist = artist;
        this.description = firstYear;
        this.songCount = songCount;
    }

    @Override
    public int compareTo(Album other) {
        // String.valueOf turns a null name into the text "null", so nothing throws. A null name
        // sorts after "abba" and before "zed".
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getArtist() {
        return artist;
    }

    public String getDescription() {
        return description;
    }

    public int getSongCount() {
        return songCount;
    }
}
