/*
 * A single callback carrying MusicService's numeric state code.
 */
package com.velvirix.musicplayer.listener;

/**
 * Told by MusicService when the play state changes: 0 a normal change, 2 no song to play.
 */
public interface PlaybackListener {
    void onStateChanged(int state);
}
