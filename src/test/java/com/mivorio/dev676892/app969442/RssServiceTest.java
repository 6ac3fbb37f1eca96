/*
 * Checks that RssService fetches an RSS feed over HTTP, stores its items through the content
 * provider and broadcasts its progress, and that DateUtils keeps dates as text. Before each test,
 * setUp starts a loopback HttpServer that serves whatever string body[0] holds at the moment of
 * each request. A test can therefore change the feed between fetches by reassigning that slot, or
 * set it to null to get a 404. A test first inserts a feed row with channel(), then runs the
 * service on the test thread with fetch(), then reads the rows back with items(). The server is
 * stopped after each test.
 */
package com.mivorio.dev676892.app969442;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {

    /**
     * Two items that cover the fields the tests check. Item One carries content:encoded, summary,
     * a pubDate, a jpeg enclosure and an escaped img tag in its description. The second item uses
     * media:content and media:thumbnail instead. Its title is the marker TITLE2, which tests
     * replace, so the same text can describe a changed item.
     */
    static final String FEED = "<?xml version=\"1.0\"?>\n"
            + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
            + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Channel</title><link>http://c/</link>"
            + "<item><title>One</title><link>http://a/1</link><description>&lt;img src=\"http://a/1.png\"&gt;</description>"
            + "<content:encoded>Full one</content:encoded><summary>Sum</summary>"
            + "<pubDate>Tue, 01 Dec 2026 10:00:00 +0000</pubDate><enclosure url=\"http://a/1.jpg\" type=\"image/jpeg\"/></item>"
            + "<item><title>TITLE2</title><link>http://a/2</link>"
            + "<media:content url=\"http://a/2.jpg\"/><media:thumbnail url=\"http://a/2t.jpg\"/></item>"
            + "</channel></rss>";

    /** Serves body[0] on the port (0 for a free one), or 404 while it is null. */
    static HttpServer serve(final String[] body, int port) throws Exception {
        // Port 0 lets the system pick a free port, which setUp reads back through
        // getAddress().getPort(). A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // body is read on every request rather than captured once, so a test's assignment to
            // body[0] takes effect on the next fetch.
            byte[] bytes = body[0] == null ? new byte[0] : body[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. That covers both the 404 case
            // and an empty string, which is sent as 200 with no body.
            exchange.sendResponseHeaders(body[0] == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            // Closing the response stream is what completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /**
     * The default feed names the second item Two.
     */
    private final String[] body = { FEED.replace("TITLE2", "Two") };
    private HttpServer server;
    private String url;
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = serve(body, 0);
        // The server's context is "/", so the /feed.xml path only gives the URL a file name and
        // any path is answered the same.
        url = "http://localhost:" + server.getAddress().getPort() + "/feed.xml";
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Both title and link are the feed URL, and the new row id is parsed from the URI that insert
     * returns.
     */
    private long channel() {
        ContentValues feed = new ContentValues();
        feed.put("title", url);
        feed.put("link", url);
        return ContentUris.parseId(resolver.insert(RssContract.FeedsTable.CONTENT_URI, feed));
    }

    /**
     * onHandleIntent is called directly on the created service, so the fetch runs on the test
     * thread and is finished when this returns.
     */
    private void fetch(long channelId, boolean removeItemsNotInFeed) {
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channelId)
                .putExtra("MEDIA_SUPPORT", true).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed);
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
    }

    private Cursor items(long channelId) {
        return resolver.query(RssContract.ItemsTable.CONTENT_URI, null, "channel_id = ?",
                new String[] { Long.toString(channelId) }, "link");
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void storesTheFeedsItemsAndBroadcastsStartAndEnd() {
        long channel = channel();
        fetch(channel, false);

        Cursor cursor = items(channel);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("One", text(cursor, "title"));
        assertEquals("Full one", text(cursor, "content"));
        assertEquals("Sum", text(cursor, "summary"));
        // The RFC 822 pubDate Tue, 01 Dec 2026 10:00:00 +0000 comes back as the text 2026-12-01
        // 10:00:00.
        assertEquals("2026-12-01 10:00:00", text(cursor, "pubdate"));
        assertEquals("http://a/1.jpg", text(cursor, "media_link"));
        // Item One has no media:thumbnail, and its thumb is the src of the img tag inside its
        // escaped description.
        assertEquals("http://a/1.png", text(cursor, "thumb"));
        cursor.moveToNext();
        assertEquals("http://a/2.jpg", text(cursor, "media_link"));
        assertEquals("http://a/2t.jpg", text(cursor, "thumb"));
        // The item's last_update must equal the refresh date kept in the REFRESH_DATES preferences
        // under the channel id written as text.
        assertEquals(text(cursor, "last_update"), app.getSharedPreferences(RssService.REFRESH_DATES, Context.MODE_PRIVATE)
                .getString(Long.toString(channel), null));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first broadcast announces the start and carries the default category. The second is
        // FEED_PROCESSED with the URL.
        assertEquals(RssService.FEED_STARTING, sent.get(0).getAction());
        assertTrue(sent.get(0).hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals(RssService.FEED_PROCESSED, sent.get(1).getAction());
        assertEquals(url, sent.get(1).getStringExtra("URL"));
        // The default of true means this passes only if STARTING is present and false.
        assertFalse(sent.get(1).getBooleanExtra("STARTING", true));
    }

    @Test
    public void aSecondFetchUpdatesKnownItemsAndMayDropOldOnes() {
        long channel = channel();
        fetch(channel, false);
        // The second item keeps its link but changes its title. The count staying at 2 shows the
        // stored row was updated rather than added again.
        body[0] = FEED.replace("TITLE2", "Two again");
        fetch(channel, false);
        Cursor cursor = items(channel);
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("Two again", text(cursor, "title"));

        // Cutting the feed just before the second item leaves only item One plus the closing tags.
        body[0] = FEED.substring(0, FEED.indexOf("<item><title>TITLE2")) + "</channel></rss>";
        // With REMOVE_ITEMS_NOT_IN_FEED set, the item missing from the feed is deleted, taking the
        // count from 2 to 1.
        fetch(channel, true);
        assertEquals(1, items(channel).getCount());
    }

    @Test
    public void aFailedFetchKeepsTheItemsAndStillReportsTheEnd() {
        long channel = channel();
        fetch(channel, false);
        // A null body makes the server answer 404. Even with removal asked for, both stored items
        // must survive.
        body[0] = null;
        fetch(channel, true);
        assertEquals(2, items(channel).getCount());
        // Truncated XML that cannot be parsed must also leave the stored items alone.
        body[0] = "<rss><channel><item><title>broken";
        fetch(channel, true);
        assertEquals(2, items(channel).getCount());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // After each failure, the last broadcast is still FEED_PROCESSED, so listeners waiting for
        // the end are not left hanging.
        assertEquals(RssService.FEED_PROCESSED, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aKnownFeedIsHandedBackAsItIs() {
        long channel = channel();
        ContentValues update = new ContentValues();
        update.put("last_update", "2026-12-01 10:00:00");
        resolver.update(RssContract.FeedsTable.CONTENT_URI, update, "_id=?", new String[] { Long.toString(channel) });

        // Inserting a feed with the same title and link again returns the existing id instead of a
        // second row.
        assertEquals(channel, channel());
        Cursor feed = resolver.query(ContentUris.withAppendedId(RssContract.FeedsTable.CONTENT_URI, channel), null, null, null, null);
        assertTrue(feed.moveToFirst());
        assertEquals(1, feed.getCount());
        assertEquals("2026-12-01 10:00:00", text(feed, "last_update"));
        // The single-feed cursor is registered for change notifications on the feed URI with the
        // id appended.
        assertEquals(Uri.withAppendedPath(RssContract.FeedsTable.CONTENT_URI, Long.toString(channel)), feed.getNotificationUri());
    }

    @Test
    public void datesAreStoredAsSortableTextAndReadBack() {
        String now = DateUtils.now();
        Date parsed = DateUtils.parse(now);
        assertNotNull(parsed);
        // Formatting the parsed value gives back the text of now, so the text form loses nothing
        // that parse and format keep.
        assertEquals(now, DateUtils.format(parsed));
        // Fixed-width year-month-day hour:minute:second text sorts in time order when compared as
        // plain strings.
        assertTrue("2026-12-01 09:59:59".compareTo("2026-12-01 10:00:00") < 0);
        assertNull(DateUtils.parse("yesterday"));
        assertNull(DateUtils.parse(null));
        // 300,000 ms is five minutes. The earlier date comes first and the reference date second.
        assertEquals("5 minutes ago", DateUtils.formatRelative(new Date(parsed.getTime() - 300_000), parsed));
    }
}
