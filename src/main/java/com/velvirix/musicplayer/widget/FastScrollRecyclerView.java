/*
 * Draws a scroll thumb on the right edge of a vertical list and lets a finger drag it. A drag maps
 * the finger's y to a fraction of the track, the fraction to an adapter position, and scrolls that
 * row to the top. The touch handlers and draw share two fields: dragging and dragFraction.
 * updateThumb rebuilds thumbRect before every draw and every hit test. A drag can only begin in
 * onInterceptTouchEvent on ACTION_DOWN; onTouchEvent then handles the moves and the release, and
 * while dragging draw also shows the section bubble.
 */
package com.velvirix.musicplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.widget.fastscroll.SectionIndexer;

/**
 * A RecyclerView with a draggable scroll thumb on its right edge. While the thumb is dragged a
 * bubble left of it shows the section name of the row under the thumb, when the adapter is a
 * SectionIndexer. No thumb is drawn when the content does not scroll.
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * Paints both the thumb and the bubble circle, so they share the accent colour.
     */
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Not kept between frames: updateThumb recomputes it from the current scroll or drag state
     * each time it is read.
     */
    private final RectF thumbRect = new RectF();
    /**
     * Sizes in pixels, set by init from density-independent values.
     */
    private float thumbWidth;
    private float thumbHeight;
    /**
     * Extra hit slop: it widens the touch area to the left by its full size, and extends it above
     * and below the thumb by half its size each way.
     */
    private float touchExtra;
    // Set by setFastScrollPadding: the track runs from trackPaddingTop to height minus
    // trackPaddingBottom, trackPaddingRight in from the right edge; trackPaddingLeft widens the
    // touch area towards the list.
    private int trackPaddingLeft, trackPaddingTop, trackPaddingRight, trackPaddingBottom;
    private int bubbleOffsetX;
    private int bubbleSize;
    /**
     * When false, a drag still scrolls but no bubble is drawn.
     */
    private boolean bubbleVisible = true;
    /**
     * True from an ACTION_DOWN on the thumb until ACTION_UP or ACTION_CANCEL; while true, the
     * thumb follows the finger instead of the scroll offset.
     */
    private boolean dragging = false;
    /**
     * Always within 0 to 1 after scrollToY, and only read while dragging.
     */
    private float dragFraction;

    /**
     * Every constructor ends in init, so sizes and paints are set however the view is built.
     */
    public FastScrollRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // At density 2 the thumb is 12 by 96 px, the touch slop is 48 px, and the bubble is 112 px
        // across, centred 112 px left of the thumb.
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = 6 * density;
        thumbHeight = 48 * density;
        touchExtra = 24 * density;
        bubbleOffsetX = (int) (56 * density);
        bubbleSize = (int) (56 * density);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The thumb is drawn in draw(), which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
    }

    /**
     * Values are used as pixels; invalidate moves the thumb on the next frame.
     */
    public void setFastScrollPadding(int left, int top, int right, int bottom) {
        trackPaddingLeft = left;
        trackPaddingTop = top;
        trackPaddingRight = right;
        trackPaddingBottom = bottom;
        invalidate();
    }

    /**
     * x: how far left of the thumb the bubble's centre sits; y: the bubble's diameter. Its centre
     * is level with the thumb's, kept inside the view.
     */
    public void setBubbleOffset(int x, int y) {
        bubbleOffsetX = x;
        bubbleSize = y;
        invalidate();
    }

    public void setBubbleTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setBubbleVisibility(boolean visible) {
        bubbleVisible = visible;
        invalidate();
    }

    /**
     * The adapter position at this fraction (0 top, 1 bottom) of the list, or NO_POSITION when
     * there are no items. For example, 10 items: 0 gives 0, 0.5 gives 5, 1 gives 9.
     */
    public int getPositionForFraction(float fraction) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count == 0)
            return NO_POSITION;
        // Clamping makes an out-of-range fraction give the first or last row.
        fraction = Math.max(0f, Math.min(1f, fraction));
        // Needed because a fraction of 1 gives count, one past the last row.
        return Math.min(count - 1, (int) (fraction * count));
    }

    private boolean canScroll() {
        // The range equals the extent when all rows fit, so no thumb is drawn and no touch is
        // taken.
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    /**
     * Places the thumb at the finger's fraction while dragging, else at the list's scroll
     * fraction.
     */
    private void updateThumb() {
        float trackTop = trackPaddingTop;
        float travel = getHeight() - trackPaddingBottom - trackTop - thumbHeight;
        float fraction = dragFraction;
        if (!dragging) {
            int scrollable = computeVerticalScrollRange() - computeVerticalScrollExtent();
            // For example, range 1000, extent 400 and offset 300 give 300 / 600 = 0.5, which puts
            // the thumb's top halfway down its travel.
            fraction = scrollable > 0 ? (float) computeVerticalScrollOffset() / scrollable : 0f;
        }
        float top = trackTop + Math.max(0f, travel) * Math.max(0f, Math.min(1f, fraction));
        float right = getWidth() - trackPaddingRight;
        thumbRect.set(right - thumbWidth, top, right, top + thumbHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing the rows first puts the thumb and bubble over them.
        super.draw(canvas);
        if (!canScroll())
            return;
        // Recomputed on every frame so the thumb tracks the latest scroll offset.
        updateThumb();
        canvas.drawRoundRect(thumbRect, thumbWidth / 2, thumbWidth / 2, thumbPaint);

        // Uses the same fraction scrollToY scrolled to, so the label names the row brought to the
        // top.
        int position = dragging ? getPositionForFraction(dragFraction) : NO_POSITION;
        if (position != NO_POSITION && bubbleVisible && getAdapter() instanceof SectionIndexer) {
            String name = ((SectionIndexer) getAdapter()).getSectionName(position);
            float radius = bubbleSize / 2f;
            float centerX = thumbRect.left - bubbleOffsetX;
            // Clamps the centre to between radius and height minus radius, so the circle is never
            // cut off at the top or bottom.
            float centerY = Math.max(radius, Math.min(getHeight() - radius, thumbRect.centerY()));
            canvas.drawCircle(centerX, centerY, radius, thumbPaint);
            textPaint.setTextSize(bubbleSize / 2f);
            // Centres the text vertically on the bubble.
            canvas.drawText(name, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    /**
     * The hit area has no right bound. On the left it reaches trackPaddingLeft plus touchExtra
     * past the thumb; at density 2 it reaches 24 px above and below the thumb.
     */
    private boolean isOnThumb(float x, float y) {
        if (!canScroll())
            return false;
        // Refreshed here because a touch can arrive before the next draw has updated the
        // rectangle.
        updateThumb();
        // Over a row only the thumb itself counts, so a row's own controls under the wider
        // touch area (a drag handle) keep their presses.
        return (x >= thumbRect.left || findChildViewUnder(x, y) == null)
                && x >= thumbRect.left - trackPaddingLeft - touchExtra
                && y >= thumbRect.top - touchExtra / 2 && y <= thumbRect.bottom + touchExtra / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true on the down event sends the rest of the gesture to this view's
        // onTouchEvent instead of to the rows.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && isOnThumb(e.getX(), e.getY())) {
            startDrag(e.getY());
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A drag starts in onInterceptTouchEvent, which sees every ACTION_DOWN first.
        if (!dragging)
            return super.onTouchEvent(e);
        // While dragging, every move re-scrolls; other actions, such as extra pointers, are
        // consumed and ignored.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollToY(e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag; the redraw drops the bubble and returns the thumb to the
                // scroll-derived position.
                dragging = false;
                invalidate();
                break;
        }
        return true;
    }

    private void startDrag(float y) {
        dragging = true;
        // Halts any fling first so it does not keep moving the list against the drag.
        stopScroll();
        // Keeps a parent such as the ViewPager from taking the gesture.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Scrolling straight away makes a press on the thumb area jump the list at once.
        scrollToY(y);
    }

    /**
     * Scrolls so the row at the thumb's new fraction of the track comes to the top.
     */
    private void scrollToY(float y) {
        // The same travel updateThumb uses, so the finger and the thumb agree.
        float travel = getHeight() - trackPaddingTop - trackPaddingBottom - thumbHeight;
        // The thumb's centre follows the finger. For example, with no padding, height 1000 and
        // thumb 96, travel is 904 and y 500 gives (500 − 48) / 904 = 0.5; with 10 items that is
        // row 5.
        dragFraction = travel > 0 ? (y - trackPaddingTop - thumbHeight / 2) / travel : 0f;
        dragFraction = Math.max(0f, Math.min(1f, dragFraction));
        int position = getPositionForFraction(dragFraction);
        if (position != NO_POSITION) {
            // With a LinearLayoutManager the row lands at offset 0 at the top; other managers only
            // bring it into view.
            if (getLayoutManager() instanceof LinearLayoutManager)
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            else
                scrollToPosition(position);
        }
        // Redraws the thumb at dragFraction and the bubble for the new row.
        invalidate();
    }
}
