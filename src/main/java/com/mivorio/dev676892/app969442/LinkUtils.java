package com.mivorio.dev676892.app969442;

import android.net.Uri;

public final class LinkUtils {

    private static final int MAX_DISPLAY_LENGTH = 50;

    private LinkUtils() {
    }

    /** The app's own mivorio: links name a web address to open outside the app. */
    public static boolean shouldOpenExternally(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    public static String getDisplayUrl(Uri uri) {
        return uri.toString();
    }

    public static String formatDisplayUrl(String url) {
        if (url.length() <= MAX_DISPLAY_LENGTH)
            return url;
        return url.substring(0, MAX_DISPLAY_LENGTH - 3) + "...";
    }

    /** The tel: URI with the number freed of spaces, dashes, dots and brackets. */
    public static Uri normalizeTelUri(Uri uri) {
        String number = uri.getSchemeSpecificPart().replaceAll("[\\s\\-.()\\[\\]]", "");
        return Uri.parse("tel:" + number);
    }

    public static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "about".equals(scheme) || "data".equals(scheme);
    }
}
