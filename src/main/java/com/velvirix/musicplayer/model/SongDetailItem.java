/*
 * An immutable label and value pair, both fixed by the constructor.
 */
package com.velvirix.musicplayer.model;

/**
 * A label and value row of the song details screen.
 */
public class SongDetailItem {

    private String label;
    private String value;

    /**
     * Either string may be null; nothing here checks.
     */
    public SongDetailItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
