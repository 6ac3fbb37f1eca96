package com.mivorio.dev676892.app969442;

import android.net.Uri;

public final class UriUtils {

    private UriUtils() {
    }

    public static Uri toHttps(Uri uri) {
        return uri.buildUpon().scheme("https").build();
    }

    /** The URI ready to launch, its scheme normalised. The number is passed on by the callers as it is. */
    public static Uri prepare(Uri uri, int flags) {
        return uri.normalizeScheme();
    }
}
