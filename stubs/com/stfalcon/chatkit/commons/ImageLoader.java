// Stand-in for ChatKit (no registry here serves it): the members this project calls, written from its callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image URL into a view; the payload is whatever the holder hands on. */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
