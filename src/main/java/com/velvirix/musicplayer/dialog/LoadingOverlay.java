/*
 * Checks the draw-over-apps permission at once and delivers the answer later through a main-thread
 * post. A dismiss in between clears the listener, so that answer is dropped.
 */
package com.velvirix.musicplayer.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Tells the lock-screen player whether the app may draw over other apps.
 */
public class LoadingOverlay {

    /**
     * Implemented by the activity handed to showOverlay.
     */
    public interface ResultListener {
        void onResult(boolean canDraw);
    }

    private ResultListener listener;

    /**
     * Reports to the activity, which must be a ResultListener, once the main thread is free: the
     * lock screen asks before its own fields are set. Below API 23 drawing over other apps needs
     * no grant, so it is always allowed.
     */
    public void showOverlay(Activity activity) {
        // An activity that is not a ResultListener throws ClassCastException here.
        listener = (ResultListener) activity;
        final boolean canDraw = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(activity);
        // The answer is fixed before posting, so a grant given after this call is not seen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is null after dismiss, so a dismissed overlay reports nothing.
                if (listener != null) {
                    listener.onResult(canDraw);
                }
            }
        });
    }

    /**
     * Ends the overlay and drops the listener without reporting again: the listener's own
     * onResult(false) leads back here.
     */
    public void dismiss() {
        listener = null;
    }
}
