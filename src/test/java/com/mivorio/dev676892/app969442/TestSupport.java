/*
 * Helpers shared by the screen tests: waiting on the main looper, reaching a SwipeRefreshLayout's
 * refresh listener, and inserting feed and item rows through the content provider.
 */
package com.mivorio.dev676892.app969442;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

/** Helpers that the screen tests share. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, as loaders and threads finish. */
    static void waitFor(BooleanSupplier condition) {
        // The loop makes up to 500 rounds with 10 ms sleeps, so it waits about five seconds plus
        // the idle time before failing.
        for (int i = 0; i < 500; i++) {
            // Idling runs the tasks queued on the main looper, so results posted from background
            // threads arrive before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The listener that a pull on the list calls. */
    static SwipeRefreshLayout.OnRefreshListener refreshListener(View swipe) {
        try {
            // The listener is read from the private field mListener by reflection. If that field
            // is missing, the lookup fails as an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Inserts a feed whose title and link are both the URL and returns the new row id.
     */
    static long storeFeed(ContentResolver resolver, String url) {
        ContentValues feed = new ContentValues();
        feed.put("title", url);
        feed.put("link", url);
        return ContentUris.parseId(resolver.insert(RssContract.FeedsTable.CONTENT_URI, feed));
    }

    /**
     * The description is derived from the title, so a title of Two gets "About Two". The photo URL
     * is stored as media_link.
     */
    static void storeItem(ContentResolver resolver, long channel, String title, String link, String pubdate, String photo) {
        ContentValues item = new ContentValues();
        item.put("channel_id", channel);
        item.put("title", title);
        item.put("link", link);
        item.put("description", "About " + title);
        item.put("pubdate", pubdate);
        item.put("media_link", photo);
        resolver.insert(RssContract.ItemsTable.CONTENT_URI, item);
    }
}
