/*
 * Turns an image resource into either a Drawable or a Bitmap and hands the result back through a
 * posted runnable. run resolves resId through ThemeManager when useTheme is set, or through the
 * app resources otherwise. It then posts a DeliverDrawableRunnable on the AsyncLoadDrawable's
 * handler, which carries the result to the callback.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.torbedor.iReader.theme.loader.ThemeManager;

class LoadDrawableTask extends HandlerRunnable {

    final AsyncLoadDrawable asyncLoadDrawable;

    /**
     * Chooses the output. True yields a Drawable and leaves the Bitmap null; false decodes a
     * Bitmap and leaves the Drawable null.
     */
    final boolean isDrawable;

    final boolean useTheme;

    final int resId;

    final Context context;

    final AsyncLoadDrawable.DrawableCallback callback;

    LoadDrawableTask(AsyncLoadDrawable asyncLoadDrawable, Runnable taskRunnable, Handler handler,
                     boolean isDrawable, boolean useTheme, int resId, Context context, AsyncLoadDrawable.DrawableCallback callback) {
        super(taskRunnable, handler);
        this.asyncLoadDrawable = asyncLoadDrawable;
        this.isDrawable = isDrawable;
        this.useTheme = useTheme;
        this.resId = resId;
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void run() {
        Bitmap bitmap = null;
        Drawable drawable = null;
        if (isDrawable) {
            drawable = useTheme ? ThemeManager.getInstance().getDrawable(resId) : context.getResources().getDrawable(resId);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        // With no callback there is nothing to deliver to, so nothing is posted and the loaded
        // image is dropped.
        if (callback != null) {
            asyncLoadDrawable.handler.post(new DeliverDrawableRunnable(this, drawable, bitmap));
        }
    }
}
