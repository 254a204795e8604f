/*
 * onNameEntered serves renaming and onPlaylistCreated serves creation. onDialogClosed follows any
 * cancel.
 */
package com.velvirix.musicplayer.listener;

/**
 * Answers of the playlist name dialogs.
 */
public interface PlaylistListener {
    void onDialogClosed();

    void onPlaylistCreated(int playlistId);

    void onNameEntered(String name);
}
