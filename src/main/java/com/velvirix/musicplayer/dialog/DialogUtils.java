/*
 * Builds every dialog the same way. createDialog inflates the layout and pads it by screen
 * percentages, bindButton styles the buttons, and showDialog shows it at 85% width. The width and
 * height arguments are screen pixels. showNameDialog and showNewPlaylistDialog differ only in
 * title, prefill and the NameAction run on an accepted name, and both go through showNameInput.
 * playTrackAt is separate: it loads a list into MusicService's queue fields and leaves starting
 * playback to the caller.
 */
package com.velvirix.musicplayer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.listener.ConfirmCallback;
import com.velvirix.musicplayer.listener.PlaylistListener;
import com.velvirix.musicplayer.model.PlaylistEntry;
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Typefaces, the app's small dialogs, and the hand-over of a song list to MusicService.
 */
public class DialogUtils {

    /**
     * What the name dialog does with an accepted (non-empty, trimmed) name.
     */
    private interface NameAction {
        /**
         * Runs only after the keyboard is hidden and the dialog dismissed, so it may open another
         * dialog.
         */
        void onName(String name);
    }

    // No font file ships with the app, so the system families serve.
    public static Typeface getTitleTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getBodyTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getMediumBoldTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.BOLD);
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static void hideKeyboard(EditText editText, Activity activity) {
        // getSystemService may return null, and then nothing is hidden. Flag 0 asks for no special
        // hide behaviour.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * A message with Cancel and OK; each button closes the dialog and answers the callback. Back
     * or a touch outside counts as Cancel.
     */
    public static void showMessageDialog(Activity activity, int width, int height, Typeface titleTypeface,
                                         Typeface bodyTypeface, String message, final ConfirmCallback callback) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_message, width, height);

        TextView messageText = (TextView) dialog.findViewById(R.id.txt_message);
        messageText.setTypeface(bodyTypeface);
        messageText.setText(message);
        // About 39 pixels under the message on a 1920-high screen.
        messageText.setPadding(0, 0, 0, (int) (height * 2.083 / 100));

        TextView cancelButton = bindButton(dialog, R.id.txt_cancel, titleTypeface, width);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the callback can show another
                // dialog.
                dialog.dismiss();
                callback.onCancel();
            }
        });
        TextView okButton = bindButton(dialog, R.id.txt_ok, titleTypeface, width);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        // Android calls this only when the dialog is cancelled by back or an outside touch, not on
        // the buttons' dismiss. So the callback hears exactly one answer.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onCancel();
            }
        });
        showDialog(dialog, width);
    }

    /**
     * The name dialog prefilled with currentName (null or "" leaves it empty); an accepted name
     * goes to listener.onNameEntered.
     */
    public static void showNameDialog(Activity activity, int width, int height, Typeface titleTypeface,
                                      Typeface bodyTypeface, String currentName, final PlaylistListener listener) {
        // The listener also gets onDialogClosed from showNameInput when the dialog is cancelled.
        showNameInput(activity, width, height, titleTypeface, bodyTypeface,
                activity.getResources().getString(R.string.title_rename_playlist), currentName, listener,
                new NameAction() {
                    @Override
                    public void onName(String name) {
                        listener.onNameEntered(name);
                    }
                });
    }

    /**
     * The name dialog, empty; an accepted name becomes a user playlist (type 5) whose id goes to
     * listener.onPlaylistCreated.
     */
    public static void showNewPlaylistDialog(Activity activity, int width, int height, Typeface titleTypeface,
                                             Typeface bodyTypeface, final PlaylistDatabase database,
                                             final PlaylistListener listener) {
        showNameInput(activity, width, height, titleTypeface, bodyTypeface,
                activity.getResources().getString(R.string.title_new_playlist), null, listener,
                new NameAction() {
                    @Override
                    public void onName(String name) {
                        // Whatever id insertPlaylist returns goes to the listener unchanged.
                        int playlistId = database.insertPlaylist(new PlaylistEntry(name, 5));
                        listener.onPlaylistCreated(playlistId);
                    }
                });
    }

    /**
     * Hands a song list to the service: queue, shuffle order, index, source (0 songs tab, 1 album,
     * 2 playlist, 3 search or an opened file) and the list's id (the album id, or the playlist id
     * that getPlaylistSongs stores in albumId). Callers then set the current song and play it.
     * playAll changes nothing.
     */
    public static void playTrackAt(int index, int sourceId, ArrayList<Track> songs, boolean playAll) {
        MusicService service = MusicService.getInstance();
        // A copy first: songs may be the service's own queue, which setQueue clears before adding.
        ArrayList<Track> copy = new ArrayList<>(songs);
        service.setQueue(copy);
        service.setShuffleQueue(copy);
        // The shuffle order that skipTrack walks when shuffle is on.
        Collections.shuffle(service.getShuffleQueue());
        // index must lie inside songs. Otherwise copy.get(index) below throws, after the queue and
        // shuffle queue have already been replaced.
        service.setQueueIndex(index);
        service.setSourceId(sourceId);
        // Read from the chosen track, so for a list mixing albums this stores the album of the
        // song played.
        service.setSourceListId(copy.get(index).getAlbumId());
    }

    /**
     * The name dialog both public variants share: an empty name is refused with a toast and the
     * dialog stays; Cancel, back or a touch outside report onDialogClosed.
     */
    private static void showNameInput(final Activity activity, int width, int height, Typeface titleTypeface,
                                      Typeface bodyTypeface, String title, String currentName,
                                      final PlaylistListener listener, final NameAction action) {
        final Dialog dialog = createDialog(activity, R.layout.dialog_playlist_name, width, height);
        // About 39 pixels under the title on a 1920-high screen.
        int verticalPadding = (int) (height * 2.083 / 100);

        TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
        titleText.setTypeface(titleTypeface);
        titleText.setText(title);
        titleText.setPadding(0, 0, 0, verticalPadding);

        final EditText nameEdit = (EditText) dialog.findViewById(R.id.edt_name);
        nameEdit.setTypeface(bodyTypeface);
        // The cursor goes to the end of the prefilled name, so typing appends to it.
        if (currentName != null) {
            nameEdit.setText(currentName);
            nameEdit.setSelection(currentName.length());
        }

        TextView cancelButton = bindButton(dialog, R.id.txt_cancel, titleTypeface, width);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(nameEdit, activity);
                dialog.dismiss();
                listener.onDialogClosed();
            }
        });
        TextView okButton = bindButton(dialog, R.id.txt_ok, titleTypeface, width);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first. "  Rock " is accepted as "Rock", while a name of only
                // spaces becomes empty and is refused.
                String name = nameEdit.getText().toString().trim();
                if (name.length() == 0) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.msg_empty_playlist_name), Toast.LENGTH_LONG).show();
                    return;
                }
                // The keyboard is hidden while the edit text is still attached to the shown
                // window.
                hideKeyboard(nameEdit, activity);
                dialog.dismiss();
                action.onName(name);
            }
        });
        // An accepted name is reported only through action, so onDialogClosed is not called for
        // it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onDialogClosed();
            }
        });
        showDialog(dialog, width);
    }

    /**
     * A title-less dialog on the dark background, its content padded by percentages of the
     * screen (on 1080x1920: 50 at the sides, 79 at the top).
     */
    private static Dialog createDialog(Activity activity, int layoutId, int width, int height) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorbg);
        // On 1080x1920 the bottom padding is 20.
        int sidePadding = (int) (width * 4.688 / 100);
        LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.layout_main);
        mainLayout.setPadding(sidePadding, (int) (height * 4.166 / 100), sidePadding, (int) (height * 1.042 / 100));
        return dialog;
    }

    private static TextView bindButton(Dialog dialog, int id, Typeface typeface, int width) {
        // Every button gets 33 pixels of padding on a 1080-wide screen.
        int padding = (int) (width * 3.125 / 100);
        TextView button = (TextView) dialog.findViewById(id);
        button.setTypeface(typeface);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Shows the dialog 85% of the screen wide; the width applies only once the window is shown.
     */
    private static void showDialog(Dialog dialog, int width) {
        dialog.show();
        // 918 pixels on a 1080-wide screen, with the height wrapping the content.
        dialog.getWindow().setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
