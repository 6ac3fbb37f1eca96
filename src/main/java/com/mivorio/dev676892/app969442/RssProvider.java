/*
 * Maps three URI shapes (all feeds, one feed by id, and all items) to the feeds and items tables
 * of a SQLite database. The database is opened through DatabaseHelper when first used. query fills
 * in the id selection for a single feed and a newest-first order for items, and registers each
 * cursor for change notifications on the URI it was asked for. insert, update and delete notify
 * that URI after writing, so those cursors can reload. A feed insert first looks up the link, so
 * inserting the same link twice gives the same row.
 */
package com.mivorio.dev676892.app969442;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** Stores feeds and their items in SQLite, for the screens and RssService. */
public class RssProvider extends ContentProvider {

    private static final int FEEDS = 1;
    private static final int FEED = 2;
    private static final int ITEMS = 3;
    /**
     * NO_MATCH is the root code, so a URI fitting no pattern matches -1 and table() rejects it.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(RssContract.AUTHORITY, RssContract.FeedsTable.NAME, FEEDS);
        // # matches only a numeric last segment, so feeds/7 is FEED while feeds/abc matches
        // nothing.
        MATCHER.addURI(RssContract.AUTHORITY, RssContract.FeedsTable.NAME + "/#", FEED);
        MATCHER.addURI(RssContract.AUTHORITY, RssContract.ItemsTable.NAME, ITEMS);
    }

    private SQLiteOpenHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 of rss.db. onCreate runs only when the database file does not exist yet.
            super(context, "rss.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                    + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT,"
                    + " media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Throws IllegalArgumentException for any URI the matcher does not know. Every public method
     * except getType goes through here first.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case FEEDS:
            case FEED:
                return RssContract.FeedsTable.NAME;
            case ITEMS:
                return RssContract.ItemsTable.NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (MATCHER.match(uri) == FEED) {
            // The caller's selection is replaced, not combined, so feeds/7 returns only the row
            // whose _id is 7.
            selection = "_id=?";
            selectionArgs = new String[] { Long.toString(ContentUris.parseId(uri)) };
        } else if (sortOrder == null && MATCHER.match(uri) == ITEMS) {
            sortOrder = "pubdate DESC";
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Writes that call notifyChange on this URI make the cursor's observers reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** A feed whose link is already stored gives back that row's URI, left as it is. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(uri);
        if (MATCHER.match(uri) == FEEDS) {
            // The lookup happens before the insert because link is UNIQUE, and db.insert would
            // otherwise fail and return -1. A match returns early with no write and no
            // notification.
            Cursor known = db.query(table, new String[] { "_id" }, "link=?",
                    new String[] { values.getAsString("link") }, null, null, null);
            try {
                if (known.moveToFirst())
                    return ContentUris.withAppendedId(RssContract.FeedsTable.CONTENT_URI, known.getLong(0));
            } finally {
                // Closing in finally also covers the early return.
                known.close();
            }
        }
        long id = db.insert(table, null, values);
        notifyChange(uri);
        // The new row's id is appended to the requested URI, so an insert into items can give
        // items/42. A failed insert appends -1.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The URI picks only the table, so the selection alone decides which rows change, even for
        // a feeds/# URI.
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
