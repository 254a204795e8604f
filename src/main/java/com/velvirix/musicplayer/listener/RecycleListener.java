/*
 * A single callback that hands the touched row's holder to the host.
 */
package com.velvirix.musicplayer.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so the host can start dragging that row.
 */
public interface RecycleListener {
    void onHolderRecycled(RecyclerView.ViewHolder holder);
}
