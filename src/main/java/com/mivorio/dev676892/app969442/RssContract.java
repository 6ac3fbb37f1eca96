package com.mivorio.dev676892.app969442;

import android.net.Uri;

/** The feeds and items that RssProvider serves. */
public final class RssContract {

    /**
     * This must equal the authority the provider is registered under, or resolver calls on these
     * URIs find no provider.
     */
    public static final String AUTHORITY = "com.mivorio.dev676892.app969442.rss";

    private RssContract() {
    }

    public static final class FeedsTable {
        public static final String NAME = "feeds";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private FeedsTable() {
        }
    }

    public static final class ItemsTable {
        public static final String NAME = "items";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private ItemsTable() {
        }
    }
}
