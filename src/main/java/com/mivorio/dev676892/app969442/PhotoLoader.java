/*
 * load tags the view with the address and fetches and decodes the image on a shared two-thread
 * pool. It then posts the result back to the view's thread. open is also used by
 * RSSPhotoContentActivity to stream a photo into the wallpaper.
 */
package com.mivorio.dev676892.app969442;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads a photo off the main thread into an ImageView. */
final class PhotoLoader {

    /**
     * The pool is shared with the wallpaper action, so at most two fetches run at once and the
     * rest wait in its queue.
     */
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private PhotoLoader() {
    }

    static InputStream open(String url) throws IOException {
        return new URL(url).openStream();
    }

    /** Shows the photo once loaded, unless the view was given another photo meanwhile. */
    static void load(final ImageView view, final String url) {
        // The tag records which address the view wants now. A later load, or a tag cleared by the
        // binder, replaces it before this one finishes.
        view.setTag(url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap photo = null;
                try (InputStream in = open(url)) {
                    photo = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // The placeholder stays.
                }
                final Bitmap loaded = photo;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download or decode leaves loaded null, so the placeholder
                        // stays. A tag that no longer matches means the view was rebound to
                        // another item.
                        if (loaded != null && url.equals(view.getTag()))
                            view.setImageBitmap(loaded);
                    }
                });
            }
        });
    }
}
