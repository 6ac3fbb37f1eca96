package com.mivorio.dev676892.app969442;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    /** Opens the address in the browser; ActivityNotFoundException goes to the caller. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens an external link, a mivorio: link as its https address; false when nothing could. */
    public static boolean launch(Activity activity, Uri uri) {
        Uri target = "mivorio".equals(uri.getScheme()) ? UriUtils.toHttps(uri) : uri;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The intent for an sms or smsto link. */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }
}
