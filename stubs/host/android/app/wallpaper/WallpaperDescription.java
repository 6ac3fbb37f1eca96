/*
 * Host stand-in: Robolectric 4.18.1's shadow of WallpaperManager names this Android 16 class in
 * its methods, and SDK 35 lacks it, so without it WallpaperManager can't load in the host. Only the
 * member that the shadow calls is here; on SDK 35 nothing creates one.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
