/*
 * Fetches an RSS feed over HTTP on the IntentService worker thread, pulls each item's fields out
 * of the XML, and writes them as rows of one channel. onHandleIntent drives the flow. It
 * broadcasts FEED_STARTING, then calls parse, which opens the connection and hands the stream to
 * parseItems. It passes the resulting ContentValues list to store, and broadcasts FEED_PROCESSED
 * whether or not the fetch succeeded. store updates the rows it already knows by channel and link
 * and inserts the rest. It can also delete rows whose link left the feed, and it records the
 * refresh time per channel in the REFRESH_DATES preferences.
 */
package com.mivorio.dev676892.app969442;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads the RSS 2.0 feed at the URL extra and stores its items for the channel, telling the
 * screens by broadcast when it starts and when it is done.
 */
public class RssService extends IntentService {

    /**
     * Receivers get the feed in the URL extra and true in STARTING, so a screen can match the
     * broadcast to its own feed.
     */
    public static final String FEED_STARTING = "com.mivorio.dev676892.app969442.intent.action.FEED_STARTING";
    /**
     * Carries STARTING false and is sent after both a stored fetch and a logged failure.
     */
    public static final String FEED_PROCESSED = "com.mivorio.dev676892.app969442.intent.action.FEED_PROCESSED";
    /**
     * Name of the private preferences file that maps a channel id, written as decimal text, to the
     * time of its last completed store.
     */
    public static final String REFRESH_DATES = "com.mivorio.dev676892.app969442.RssRefreshDates";

    /**
     * Group 1 is the src value of the first img tag, in single or double quotes, in any letter
     * case; for example <IMG class=x src='p.jpg'> gives p.jpg.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public RssService() {
        // The name is used for the service's worker thread.
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null URL makes new URL throw MalformedURLException, which is an IOException, so the
        // request ends in the catch below.
        String url = intent.getStringExtra("URL");
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        // Sent before any network work, so a screen can show progress during the whole download.
        broadcast(FEED_STARTING, url, true);
        try {
            // The whole download and parse finish before store touches the provider, so a failed
            // fetch leaves the stored items as they were.
            List<ContentValues> items = parse(url, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            store(channelId, items, intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
        } catch (IOException | XmlPullParserException e) {
            // Only network and XML errors are caught and logged; the processed broadcast still
            // follows.
            Log.w("RssService", "Could not fetch " + url, e);
        }
        broadcast(FEED_PROCESSED, url, false);
    }

    private void broadcast(String action, String url, boolean starting) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the broadcast to this package keeps other apps from receiving it.
        intent.setPackage(getPackageName());
        intent.putExtra("URL", url);
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }

    /**
     * Any status but 200, for example 404, becomes an IOException before any body is read.
     */
    private static List<ContentValues> parse(String url, boolean mediaSupport) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are in milliseconds, so a stalled connect or read gives up after 15 seconds
        // with an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                // Prefixed names such as content:encoded are matched as they are written.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect it from the stream and the XML
                // declaration.
                parser.setInput(in, null);
                return parseItems(parser, mediaSupport);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Walks the events once and builds one ContentValues per item element. Tags outside an item,
     * such as the channel's own title, are skipped because item is null there.
     */
    private static List<ContentValues> parseItems(XmlPullParser parser, boolean mediaSupport) throws IOException, XmlPullParserException {
        List<ContentValues> items = new ArrayList<>();
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // This end-tag check comes before the START_TAG filter below, which would otherwise
            // skip it; item != null ignores a closing tag with no open item.
            if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                // A media:thumbnail URL takes precedence; only without one is the first image in
                // the description used, and String.valueOf turns a missing description into text
                // that holds no img tag.
                if (mediaSupport && !item.containsKey("thumb")) {
                    Matcher image = IMAGE.matcher(String.valueOf(item.getAsString("description")));
                    if (image.find())
                        item.put("thumb", image.group(1));
                }
                items.add(item);
                // Reset so that tags between items are ignored until the next item starts.
                item = null;
            }
            if (event != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if ("item".equals(name)) {
                item = new ContentValues();
            } else if (item == null) {
                continue;
            } else if ("title".equals(name) || "link".equals(name) || "description".equals(name) || "summary".equals(name)) {
                // nextText consumes the element's text and its end tag, so the key equals the tag
                // name, and a repeated tag overwrites the earlier value.
                item.put(name, parser.nextText().trim());
            } else if ("content:encoded".equals(name)) {
                item.put("content", parser.nextText().trim());
            } else if ("pubDate".equals(name)) {
                // Stored under the key pubdate in the stored date form, or as the original text
                // when it does not parse.
                item.put("pubdate", toStoredDate(parser.nextText().trim()));
            } else if (mediaSupport && ("enclosure".equals(name) || "media:content".equals(name))) {
                // enclosure and media:content both write media_link, so the later one in the item
                // wins; a missing url attribute stores null.
                item.put("media_link", parser.getAttributeValue(null, "url"));
            } else if (mediaSupport && "media:thumbnail".equals(name)) {
                item.put("thumb", parser.getAttributeValue(null, "url"));
            }
        }
        return items;
    }

    /** An RFC 822 date in the stored format; text that is no such date is kept as it is. */
    private static String toStoredDate(String rfc822) {
        try {
            // Locale.US is needed because the pattern matches English day and month names;
            // DateFormat.parse ignores any text after the match.
            return DateUtils.format(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(rfc822));
        } catch (ParseException e) {
            return rfc822;
        }
    }

    private void store(long channelId, List<ContentValues> items, boolean removeItemsNotInFeed) {
        ContentResolver resolver = getContentResolver();
        // The channel id as text is the first argument of every query here and the preference key
        // at the end.
        String channel = Long.toString(channelId);
        // One timestamp serves every row of this run and the refresh date, so they all match.
        String now = DateUtils.now();
        // Arguments for the final delete: the channel first, then each link in feed order, lining
        // up with channel_id=? followed by one ? per item.
        List<String> keep = new ArrayList<>();
        keep.add(channel);
        StringBuilder inFeed = new StringBuilder();
        for (ContentValues item : items) {
            item.put("channel_id", channelId);
            item.put("last_update", now);
            String[] args = { channel, String.valueOf(item.getAsString("link")) };
            keep.add(args[1]);
            // One placeholder per item, for example ?,?,? for three items.
            inFeed.append(inFeed.length() == 0 ? "?" : ",?");
            Cursor known = resolver.query(RssContract.ItemsTable.CONTENT_URI, new String[] { "_id" },
                    "channel_id=? AND link=?", args, null);
            // A null cursor counts as no match, so the item is inserted.
            boolean exists = known != null && known.moveToFirst();
            if (known != null)
                known.close();
            if (exists)
                resolver.update(RssContract.ItemsTable.CONTENT_URI, item, "channel_id=? AND link=?", args);
            else
                resolver.insert(RssContract.ItemsTable.CONTENT_URI, item);
        }
        // For a feed with links a and b this runs link NOT IN (?,?) with arguments channel, a, b,
        // so only this channel's rows that are missing from the feed are removed.
        if (removeItemsNotInFeed)
            resolver.delete(RssContract.ItemsTable.CONTENT_URI, "channel_id=? AND link NOT IN (" + inFeed + ")",
                    keep.toArray(new String[0]));
        // Runs only after every row is written; apply saves the preference asynchronously.
        getSharedPreferences(REFRESH_DATES, Context.MODE_PRIVATE).edit().putString(channel, now).apply();
    }
}
