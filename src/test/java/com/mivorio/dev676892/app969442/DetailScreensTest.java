/*
 * Robolectric tests of the photo and classic detail screens, both of which page through one
 * channel's stored items. storeItems serves one 4×4 PNG from a loopback HTTP server for every path
 * and stores a feed with three items aged one, two and three hours, each with an image on that
 * server. detail builds the launching intent, and open starts a screen and waits until the pager
 * holds all three items. page and text then read the current page's fragment and its views.
 * Position 0 is Newest and position 2 is Oldest.
 */
package com.mivorio.dev676892.app969442;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    private Application app;
    private HttpServer server;
    private String base;
    private long channel;

    @Before
    public void storeItems() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG lets the wallpaper path decode a bitmap whose width can be checked.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] photo = png.toByteArray();
        // Port 0 asks for a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path returns the same image, so only the path tells which item a download came
        // from.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, photo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(photo);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();

        ContentResolver resolver = app.getContentResolver();
        channel = TestSupport.storeFeed(resolver, "http://feed");
        TestSupport.storeItem(resolver, channel, "Newest", "http://a/3", hoursAgo(1), base + "/3.png");
        TestSupport.storeItem(resolver, channel, "Middle", "http://a/2", hoursAgo(2), base + "/2.png");
        // Oldest has an empty link; the refresh cases rely on that.
        TestSupport.storeItem(resolver, channel, "Oldest", "", hoursAgo(3), base + "/1.png");
    }

    private static String hoursAgo(int hours) {
        // The long constant makes the product long, so the millisecond offset is not computed in
        // int.
        return DateUtils.format(new Date(System.currentTimeMillis() - hours * 3_600_000L));
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port after each test.
        server.stop(0);
    }

    /** The intent as RSSActivityBase.onItemClick and a photo screen's prepareIntent build it. */
    private Intent detail(Class<?> screen, int position, boolean openLinkInApp, boolean photoOptions) {
        // POSITION chooses the first page, CHANNELID the items, and UP_INTENT the screen started
        // on Up. With PHOTO_WALLPAPER and PHOTO_DOWNLOAD off, the photo menu has neither item, and
        // with PHOTO_TEXT false the photo page's title stays hidden.
        return new Intent(app, screen).putExtra("POSITION", position).putExtra("CHANNELID", channel)
                .putExtra("FEED_LIST_ACTIVITY_TITLE", "Landscapes").putExtra("OPEN_LINK_IN_APP", openLinkInApp)
                .putExtra("UP_INTENT", FeedHelper.createIntent(app, Rss96576.class))
                .putExtra("ThemeResourceId", R.style.ActivityTheme_Rss96576)
                .putExtra("PHOTO_WALLPAPER", photoOptions).putExtra("PHOTO_DOWNLOAD", photoOptions)
                .putExtra("PHOTO_TEXT", false);
    }

    private <T extends RSSContentActivity> T open(Class<T> screen, Intent intent) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Items load asynchronously, so the pager is polled until the adapter counts all three and
        // at least one page view exists.
        TestSupport.waitFor(() -> activity.pagerAdapter.getCount() == 3 && activity.pager.getChildCount() > 0);
        return activity;
    }

    private static Fragment page(RSSContentActivity activity) {
        return (Fragment) activity.pagerAdapter.instantiateItem(activity.pager, activity.pager.getCurrentItem());
    }

    private static String text(Fragment page, int id) {
        TextView view = (TextView) page.getView().findViewById(id);
        // A view that is not visible reads as null, so assertNull means the field is hidden.
        return view.getVisibility() == android.view.View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void photoScreenPagesFromPositionSharesAndGoesUp() {
        RSSPhotoContentActivity activity = open(RSSPhotoContentActivity.class, detail(RSSPhotoContentActivity.class, 1, false, true));
        // The pager starts at POSITION, and the title and theme come from the extras.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("Landscapes", activity.getSupportActionBar().getTitle());
        assertEquals(Integer.valueOf(R.style.ActivityTheme_Rss96576), shadowOf(activity).callGetThemeResId());
        assertNull(text(page(activity), R.id.title));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        // Shared text is the title, a colon and the link of the page on screen, and it follows the
        // pager when it moves.
        assertEquals("Middle: http://a/2", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        activity.pager.setCurrentItem(0, false);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        assertEquals("Newest: http://a/3", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Up starts the UP_INTENT screen with CLEAR_TOP set.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(Rss96576.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void photoMenuOffersWallpaperAndDownloadForThePhotoShown() {
        RSSPhotoContentActivity plain = open(RSSPhotoContentActivity.class, detail(RSSPhotoContentActivity.class, 0, false, false));
        Menu menu = shadowOf(plain).getOptionsMenu();
        assertNull(menu.findItem(R.id.wallpaper));
        assertNull(menu.findItem(R.id.download));

        RSSPhotoContentActivity activity = open(RSSPhotoContentActivity.class, detail(RSSPhotoContentActivity.class, 2, false, true));
        menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Set as wallpaper", menu.findItem(R.id.wallpaper).getTitle());
        assertEquals("Download", menu.findItem(R.id.download).getTitle());

        // Download enqueues the image of the page on screen, here Oldest's at position 2.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.download));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor requested = downloads.query(new DownloadManager.Query());
        assertTrue(requested.moveToFirst());
        assertEquals(base + "/1.png", requested.getString(requested.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.wallpaper));
        final WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        // The wallpaper is set in the background, so the test waits for the shadow to hold a
        // bitmap and checks the 4-pixel width.
        TestSupport.waitFor(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals(4, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void classicPageShowsTheItemAndOpensItsLinkInTheBrowser() {
        RSSClassicContentActivity activity = open(RSSClassicContentActivity.class, detail(RSSClassicContentActivity.class, 0, false, false));
        Fragment page = page(activity);
        assertEquals("Newest", text(page, R.id.title));
        // The age is shown relative to now; the item was stored one hour ago.
        assertEquals("1 hour ago", text(page, R.id.how_long_ago));
        assertEquals("About Newest", shadowOf((WebView) page.getView().findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);
        // Without OPEN_LINK_IN_APP the menu has no refresh item.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));

        // Tapping the title opens the item's link in an external VIEW intent.
        page.getView().findViewById(R.id.title).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://a/3", browser.getDataString());
    }

    @Test
    public void classicPageOpensItsLinkInThePageAndRefreshReloadsIt() {
        RSSClassicContentActivity activity = open(RSSClassicContentActivity.class, detail(RSSClassicContentActivity.class, 0, true, false));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));
        Fragment page = page(activity);
        WebView web = (WebView) page.getView().findViewById(R.id.content);
        // With OPEN_LINK_IN_APP the title tap loads the link into the page's WebView, and no
        // activity starts.
        page.getView().findViewById(R.id.title).performClick();
        assertEquals("http://a/3", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        // Refresh reloads the WebView instead of fetching the feed again.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        activity.pager.setCurrentItem(2, false);
        // Moving to Oldest, whose link is empty, removes the refresh item once the menu is
        // rebuilt.
        TestSupport.waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.refresh) == null);
    }

    @Test
    public void anItemWithNoTitleOrLinkKeepsItsMenuAndShares() {
        // Oldest loses its link and Middle its title, written through the same provider the
        // screens read.
        ContentValues none = new ContentValues();
        none.putNull("link");
        app.getContentResolver().update(RssContract.ItemsTable.CONTENT_URI, none, "title=?", new String[] { "Oldest" });
        none = new ContentValues();
        none.putNull("title");
        app.getContentResolver().update(RssContract.ItemsTable.CONTENT_URI, none, "title=?", new String[] { "Middle" });

        RSSClassicContentActivity activity = open(RSSClassicContentActivity.class, detail(RSSClassicContentActivity.class, 2, true, false));
        // Opened on the item with no link, the screen shows no refresh item.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));
        activity.pager.setCurrentItem(1, false);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        // With no title, the shared text is the link alone.
        assertEquals("http://a/2", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
