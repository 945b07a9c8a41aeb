/*
 * Callbacks for one image load: a bitmap on success, or an exception and error drawable.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The result of an image load.
 */
public interface ZyImageLoaderListener {
    void onResponse(Bitmap bitmap, String url, boolean isImmediate);

    void onError(Exception e, String url, Drawable errorDrawable);
}
