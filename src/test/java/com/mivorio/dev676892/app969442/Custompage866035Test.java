/*
 * Robolectric tests of the Custompage866035 web screen. They call the WebView's recorded client
 * callbacks directly and check which URL loads and what intent, toast or dialog follows. Each test
 * gets a fresh activity from open, which runs it through setup and drains the main looper before
 * capturing the WebView and its WebViewClient. Results are read back from the shadows as the last
 * loaded URL, the next started activity, and the latest toast or dialog.
 */
package com.mivorio.dev676892.app969442;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Custompage866035Test {

    /**
     * The page loaded when there is neither a navigation extra nor saved state; other pages
     * resolve against the same asset folder.
     */
    private static final String PAGE = "file:///android_asset/Custompage866035/index.html";

    private ActivityController<Custompage866035> controller;
    private Custompage866035 page;
    private WebView webView;
    private WebViewClient client;
    private Application app;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Custompage866035.class).setup();
        page = controller.get();
        // Idling runs work posted during creation, so the first load has happened before any test
        // reads the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        webView = (WebView) page.findViewById(R.id.webView1);
        // The client the activity installed; the tests call its callbacks in place of real page
        // loads.
        client = shadowOf(webView).getWebViewClient();
    }

    private Intent started() {
        // Each call removes one started intent from the queue, or returns null when none is left,
        // so assertions read launches in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loadsItsPageTheNavigationPageOrTheSavedState() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(page.getString(R.string.Custompage866035_activity_title), page.getSupportActionBar().getTitle());

        // A NAVIGATION_PAGE of /other.html swaps only the file name of the default page.
        Intent intent = new Intent(app, Custompage866035.class)
                .putExtra("com.mivorio.dev676892.app969442.NAVIGATION_PAGE", "/other.html");
        Custompage866035 navigated = Robolectric.buildActivity(Custompage866035.class, intent).setup().get();
        assertEquals("file:///android_asset/Custompage866035/other.html",
                shadowOf((WebView) navigated.findViewById(R.id.webView1)).getLastLoadedUrl());

        // A history entry pushed before recreate must come back from saved state instead of the
        // default page.
        shadowOf(webView).pushEntryToHistory("https://example.org/visited");
        controller.recreate();
        WebView restored = (WebView) controller.get().findViewById(R.id.webView1);
        assertEquals("https://example.org/visited", shadowOf(restored).getLastLoadedUrl());
        assertEquals("https://example.org/visited", restored.getUrl());
    }

    @Test
    public void webLinksLoadInThePageOthersOpenOutside() {
        // false means the WebView loads the URL itself, which holds for both web and asset URLs,
        // and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/a"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/Custompage866035/b.html"));
        assertNull(started());

        // Dial links go out as ACTION_DIAL with spaces, brackets, dashes and dots removed and the
        // plus sign kept.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+1 (555) 123-45.67"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15551234567", dial.getDataString());

        // A link in the custom scheme opens with its scheme replaced by https.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://example.org/news"));
        assertEquals("https://example.org/news", started().getDataString());

        // Other schemes also go to a VIEW intent with https as the scheme.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://example.org/file"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/file", browser.getDataString());
    }

    @Test
    public void eachAppLinkToastsItsOwnMessageWhenNoAppCan() {
        // With activity checks on, starting an intent that no app resolves fails as on a device,
        // so each link below reaches its fallback toast.
        shadowOf(app).checkActivities(true);
        // Pairs of link and expected toast; the custom-scheme message is formatted with the link
        // itself.
        String[][] cases = {
                {"mailto:a@example.org", page.getString(R.string.no_email_clients_configured)},
                {"geo:0,0?q=park", page.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=x", page.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc", page.getString(R.string.no_app_found_to_open_url)},
                {"tel:123", page.getString(R.string.dialer_not_available)},
                {"mivorio://example.org/x", page.getString(R.string.failed_to_open_url, "mivorio://example.org/x")},
                {"ftp://example.org/y", page.getString(R.string.no_app_found_to_open_url)},
        };
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(webView, c[0]));
            // The link is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void refreshShowsWhileLoadingAndReloadsTheCurrentPage() {
        MenuItem refresh = shadowOf(page).getOptionsMenu().findItem(R.id.refresh);
        // The refresh item's action view is expanded only between onPageStarted and
        // onPageFinished.
        client.onPageStarted(webView, "https://example.org/a", null);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, "https://example.org/a");
        assertFalse(refresh.isActionViewExpanded());

        // Refresh loads the URL whose load last started, not the default page.
        page.onOptionsItemSelected(refresh);
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughThePageHistoryFirst() {
        // With history available, Back calls goBack once, is consumed, and leaves the activity
        // open.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aFailedLoadBlanksThePageAndOffersRetry() {
        client.onPageStarted(webView, "https://example.org/a", null);
        // An error for a URL other than the page that started, such as an image, shows no dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "x", "https://example.org/image.png");
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the page itself loads about:blank and shows a dialog; its positive button
        // reloads the failed URL once the looper runs.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "x", "https://example.org/a");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void downloadsGoToAnAppForTheTypeElseToTheBrowser() {
        // Before activity checks are on, the download starts an intent typed with the server's
        // MIME type.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/f.pdf", "ua", "", "application/pdf", 10);
        assertEquals("application/pdf", started().getType());

        // From here an intent must resolve. Only a browser for https VIEW is registered, so the
        // unknown type falls back to opening the URL untyped.
        shadowOf(app).checkActivities(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/f.xyz", "ua", "", "application/x-unknown", 10);
        Intent opened = started();
        assertNull(opened.getType());
        assertEquals("https://example.org/f.xyz", opened.getDataString());
    }

    @Test
    public void locationIsRefusedAndStorageQuotaDoubled() {
        // Slots for origin, allow and retain, filled in the order the callback receives them.
        final Object[] answer = new Object[3];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = origin;
                        answer[1] = allow;
                        answer[2] = retain;
                    }
                });
        assertEquals("https://example.org", answer[0]);
        // The location request is refused and the refusal is not retained.
        assertEquals(false, answer[1]);
        assertEquals(false, answer[2]);

        final long[] quota = new long[1];
        // The fourth argument is the estimated size, 5,000,000 bytes; the granted quota is twice
        // that, 10,000,000.
        shadowOf(webView).getWebChromeClient().onExceededDatabaseQuota("u", "db", 0, 5_000_000, 0,
                new WebStorage.QuotaUpdater() {
                    @Override
                    public void updateQuota(long newQuota) {
                        quota[0] = newQuota;
                    }
                });
        assertEquals(10_000_000, quota[0]);
    }
}
