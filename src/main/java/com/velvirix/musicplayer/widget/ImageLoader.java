package com.velvirix.musicplayer.widget;

import android.content.Context;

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
}
