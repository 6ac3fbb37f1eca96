/*
 * End-to-end Robolectric tests of the feed list screen Rss96576. A local HTTP server on port 8089
 * serves the feed text in body, and the screen is opened by tapping the first row of
 * StartActivity. runFetch then runs the RssService start the screen queued. Tests read the
 * RecyclerView cells, the SwipeRefreshLayout spinner and the refresh item's expanded action view.
 * body is a one-slot array, so a test can change or clear the served feed between fetches.
 */
package com.mivorio.dev676892.app969442;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * The URL the screen must request; the server below listens on the same port.
     */
    private static final String URL = "http://localhost:8089/rss/96576.xml";

    /**
     * TITLE2 in the shared feed template is replaced, so the second item is titled Two.
     */
    private final String[] body = { RssServiceTest.FEED.replace("TITLE2", "Two") };
    private HttpServer server;
    private Application app;
    private Rss96576 screen;

    @Before
    public void openFromTheStart() throws Exception {
        // The server is handed the array itself, so a later change to body[0] is what the next
        // fetch receives.
        server = RssServiceTest.serve(body, 8089);
        app = RuntimeEnvironment.getApplication();
        screen = open();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Picks the feed on the start screen and opens what the start screen starts. */
    private Rss96576 open() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // The start screen's content is the ListView it set, found as the first child of the
        // content frame.
        ListView list = (ListView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 must be the Rss96576 entry, because the started intent is opened as that screen.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(start).getNextStartedActivity();
        return (Rss96576) Robolectric.buildActivity(Rss96576.class, intent).setup().get();
    }

    /** Runs the fetch that the screen started, as the host runs its services; false when none was started. */
    private boolean runFetch() {
        // Each call removes one queued start, so a call with no new start returns false.
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null)
            return false;
        assertEquals(URL, service.getStringExtra("URL"));
        assertTrue(service.getBooleanExtra("MEDIA_SUPPORT", false));
        // Runs the whole fetch and store synchronously on the test thread.
        Robolectric.buildService(RssService.class, service).create().get().onHandleIntent(service);
        TestSupport.waitFor(() -> true);
        return true;
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private boolean spinning() {
        return ((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing();
    }

    private MenuItem refreshItem() {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
    }

    private void waitForItems(final int count) {
        // Counts laid-out cells, so the wait covers the adapter and a layout pass, not only the
        // stored rows.
        TestSupport.waitFor(() -> list().getChildCount() == count);
    }

    @Test
    public void showsTheFeedsItemsAsPhotoCells() {
        assertEquals("Landscapes", screen.getSupportActionBar().getTitle());
        // Opening the screen queues a fetch with MEDIA_SUPPORT on.
        assertTrue(runFetch());
        waitForItems(2);
        assertFalse(spinning());
        assertFalse(refreshItem().isActionViewExpanded());

        TextView title = (TextView) list().getChildAt(0).findViewById(R.id.title);
        assertEquals("One", title.getText().toString());
        ImageView photo = (ImageView) list().getChildAt(1).findViewById(R.id.photo);
        // The photo's tag holds the second item's thumbnail URL.
        assertEquals("http://a/2t.jpg", photo.getTag());
        // Each cell is half the list width at 16:9. For example, a 1080-pixel list gives 540 /
        // 1.777… = 303.75, rounded to 304.
        assertEquals(Math.round(list().getWidth() / 2 / (16f / 9f)), photo.getLayoutParams().height);
    }

    @Test
    public void aRecentFetchIsNotRepeatedAndAStaleOneIs() {
        runFetch();
        // Drops any starts still queued, so only the reopened screen's starts are seen.
        shadowOf(app).clearStartedServices();
        screen = open();
        // Reopened right after a fetch, the screen starts no new one.
        assertFalse(runFetch());

        ContentValues stale = new ContentValues();
        // Backdating every feed's last_update by six minutes makes the next open fetch again.
        stale.put("last_update", DateUtils.format(new Date(System.currentTimeMillis() - 6 * 60_000)));
        app.getContentResolver().update(RssContract.FeedsTable.CONTENT_URI, stale, null, null);
        screen = open();
        assertTrue(runFetch());

        // A last_update that is not a date also leads to a fetch.
        stale.put("last_update", "not a date");
        app.getContentResolver().update(RssContract.FeedsTable.CONTENT_URI, stale, null, null);
        screen = open();
        assertTrue(runFetch());
    }

    @Test
    public void refreshFetchesAtOnceAndShowsWhileItRuns() {
        runFetch();
        waitForItems(2);
        body[0] = RssServiceTest.FEED.replace("TITLE2", "Two again");

        assertTrue(screen.onOptionsItemSelected(refreshItem()));
        // peek leaves the start queued, so it can be compared after loadFeed below.
        Intent service = shadowOf(app).peekNextStartedService();
        // A FEED_STARTING for another URL must not expand this screen's refresh item.
        app.sendBroadcast(new Intent(RssService.FEED_STARTING).putExtra("URL", "http://other/feed"));
        TestSupport.waitFor(() -> true);
        assertFalse(refreshItem().isActionViewExpanded());
        app.sendBroadcast(new Intent(RssService.FEED_STARTING).putExtra("URL", URL));
        TestSupport.waitFor(() -> refreshItem().isActionViewExpanded());

        // A forced load while the same fetch is still queued adds no second start; the queue holds
        // exactly the one start.
        screen.loadFeed(true);
        assertEquals(service, shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildService(RssService.class, service).create().get().onHandleIntent(service);
        // After the fetch, the second cell shows the new title and the refresh item collapses.
        TestSupport.waitFor(() -> "Two again".equals(((TextView) list().getChildAt(1).findViewById(R.id.title)).getText().toString()));
        assertFalse(refreshItem().isActionViewExpanded());

        ((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).setRefreshing(true);
        // The pull-to-refresh listener is taken from the layout and fired as a pull would fire it.
        SwipeRefreshLayout.OnRefreshListener pull = TestSupport.refreshListener(screen.findViewById(R.id.swipe_container));
        pull.onRefresh();
        assertTrue(runFetch());
        // The finished fetch stops the spinner the pull left on.
        TestSupport.waitFor(() -> !spinning());
    }

    @Test
    public void aTapOpensTheItemsDetailAndALongPressSharesIt() {
        runFetch();
        waitForItems(2);
        // Tapping the second cell starts the photo detail screen with the same extras
        // DetailScreensTest builds by hand.
        list().getChildAt(1).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("POSITION", -1));
        assertTrue(detail.getLongExtra("CHANNELID", -1) > 0);
        assertEquals("Landscapes", detail.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertFalse(detail.getBooleanExtra("OPEN_LINK_IN_APP", true));
        assertEquals(Rss96576.class.getName(), ((Intent) detail.getParcelableExtra("UP_INTENT")).getComponent().getClassName());
        assertEquals(R.style.ActivityTheme_Rss96576, detail.getIntExtra("ThemeResourceId", 0));
        assertTrue(detail.getBooleanExtra("PHOTO_WALLPAPER", false));
        assertTrue(detail.getBooleanExtra("PHOTO_DOWNLOAD", false));
        assertFalse(detail.getBooleanExtra("PHOTO_TEXT", true));

        RSSPhotoContentActivity opened = Robolectric.buildActivity(RSSPhotoContentActivity.class, detail).setup().get();
        // The detail screen opens on the tapped position.
        TestSupport.waitFor(() -> opened.pager.getCurrentItem() == 1);

        // A long press shares through a chooser wrapping the share intent.
        list().getChildAt(1).performLongClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Two: http://a/2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anItemWithNoTitleIsSharedAsItsLink() {
        // With the second item's title element removed, that item has no title.
        body[0] = RssServiceTest.FEED.replace("<title>TITLE2</title>", "");
        runFetch();
        waitForItems(2);
        list().getChildAt(1).performLongClick();
        Intent share = (Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://a/2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aScreenReturnedToRefreshesItsOwnFeed() {
        // The first screen is stopped while another feed screen opens, then returned to;
        // restarting it must queue a fetch of its own feed's URL.
        ActivityController<Rss96576> first = Robolectric.buildActivity(Rss96576.class).setup();
        first.pause().stop();
        Robolectric.buildActivity(Rss96577.class).setup();
        shadowOf(app).clearStartedServices();
        first.restart().resume();
        assertTrue(runFetch());
    }

    @Test
    public void aFeedThatCantBeFetchedKeepsTheItemsAndStopsTheSpinner() {
        runFetch();
        waitForItems(2);
        // With the served feed cleared, the fetch fails and RssService only logs the error, so the
        // stored items stay.
        body[0] = null;
        screen.loadFeed(true);
        ((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).setRefreshing(true);
        assertTrue(runFetch());
        // FEED_PROCESSED is also sent after a failure, and that stops the spinner.
        TestSupport.waitFor(() -> !spinning());
        waitForItems(2);
    }

    @Test
    public void everyFeedScreenShowsUp() {
        // Each feed screen must show Up and return to StartActivity when Up is chosen.
        for (Class<? extends MivorioActivity> type : new Class[] { Rss96576.class, Rss96621.class }) {
            MivorioActivity activity = Robolectric.buildActivity(type).setup().get();
            assertTrue((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
