/*
 * A mutable row model that the database and dialogs fill through setters. The name-and-type
 * constructor serves new playlists before they have an id.
 */
package com.velvirix.musicplayer.model;

/**
 * One row of tbl_playlist with its song count and cover. Types: 1 recently added, 2 recently
 * played, 3 most played, 4 favourites, 5 a user playlist.
 */
public class PlaylistEntry {

    /**
     * Stays 0 until setId. showNewPlaylistDialog builds an entry without one and takes the id from
     * insertPlaylist instead.
     */
    private int id;
    private String name;
    private int type;
    /**
     * Written through setTimestamp, but no getter reads it here.
     */
    private long timestamp;
    private int count;
    private String coverPath;

    public PlaylistEntry() {
    }

    public PlaylistEntry(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
