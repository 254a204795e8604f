/*
 * Gives the app one entry to Glide: a static accessor for a request manager, and an art loader
 * that falls back to a placeholder resource when there is no path.
 */
package com.velvirix.musicplayer.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's one entry to image loading, handed on to Glide: callers chain
 * {@code .load(path or R.raw.id).placeholder(res).into(view)} on the returned RequestManager.
 */
public class ImageLoader {

    /**
     * Glide's request manager bound to the given context's lifecycle.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /**
     * Loads the art at path into the view, or shows the placeholder when there is none; a
     * literal "null" string counts as none.
     */
    public static void loadArt(Context context, String path, int placeholder, ImageView view) {
        // A null path, the text "null" in any letter case, or an empty string sets the placeholder
        // directly without a Glide request.
        if (path == null || path.equalsIgnoreCase("null") || path.equals("")) {
            view.setImageResource(placeholder);
        } else {
            // The placeholder shows while Glide loads the path, and stays when there is no result.
            with(context).load(path).placeholder(placeholder).into(view);
        }
    }
}
