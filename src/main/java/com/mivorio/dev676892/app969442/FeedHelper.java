/*
 * Static helpers the screens share: the window colour resource, an intent that brings an existing
 * screen forward, and a title string looked up by the activity's class name.
 */
package com.mivorio.dev676892.app969442;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

public final class FeedHelper {

    private FeedHelper() {
    }

    /** The app's window colour; -1 means none. */
    public static int getWindowColor(Context context) {
        return ContextCompat.getColor(context, R.color.window_color);
    }

    public static Intent createIntent(Context context, Class<?> activityClass) {
        // CLEAR_TOP closes the screens above an existing instance of the target instead of
        // stacking a new copy on top. MivorioActivity uses this for Up to StartActivity.
        return new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** The id of the string <ClassName>_activity_title of this activity, 0 when there is none. */
    public static int getTitleResId(Context context) {
        return context.getResources().getIdentifier(
                context.getClass().getSimpleName() + "_activity_title", "string", context.getPackageName());
    }

    public static String getFeedTitle(Context context, int titleResId) {
        // getTitleResId gives 0 when no matching string exists, and that case yields an empty
        // title here.
        return titleResId > 0 ? context.getString(titleResId) : "";
    }
}
