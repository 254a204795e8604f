/*
 * One answer per dialog: onConfirm for OK, onCancel for Cancel, back or an outside touch.
 */
package com.velvirix.musicplayer.listener;

/**
 * Answers of a message dialog.
 */
public interface ConfirmCallback {
    void onCancel();

    void onConfirm();
}
