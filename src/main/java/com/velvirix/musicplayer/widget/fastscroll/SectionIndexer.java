package com.velvirix.musicplayer.widget.fastscroll;

/**
 * Implemented by an adapter whose rows FastScrollRecyclerView labels in its bubble while the
 * thumb is dragged.
 */
public interface SectionIndexer {
    /**
     * The bubble text for the row at this adapter position.
     */
    String getSectionName(int position);
}
