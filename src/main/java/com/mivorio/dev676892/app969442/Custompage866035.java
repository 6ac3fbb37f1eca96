/*
 * Shows one web page screen: a bundled asset page named by an intent extra, the saved WebView
 * state, or a URL from string resources, in that order of preference. PageViewClient decides for
 * every navigation whether the WebView loads it or another app gets it through an intent, and
 * records the last handled URL in lastLoadedUrl so a request for about:blank can be replayed. Page
 * start and finish callbacks share the loading and currentUrl fields with the refresh menu and the
 * error dialog. ChromeClient answers geolocation prompts, parking the WebView callback in fields
 * until onRequestPermissionsResult with request code 1 settles it.
 */
package com.mivorio.dev676892.app969442;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage866035 extends MivorioActivity {

    /**
     * Both permissions are requested together under request code 1, and onRequestPermissionsResult
     * counts the request as granted only if every entry in grantResults is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static, so one checker serves every instance of this activity; isParentReachable asks it
     * about the "material" parent.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    WebView webView;
    private String currentUrl;
    /**
     * -1 means unset: onCreate fetches the color from FeedHelper only while the field still holds
     * -1, so a value assigned earlier is kept.
     */
    int windowColor = -1;
    private int lastErrorCode = -1;
    /**
     * When true, sms and smsto links skip openUri, and any URI not caught by a scheme branch goes
     * through the LinkUtils and https path in handleUrl. When false, the about:blank replay branch
     * handles those URIs instead.
     */
    private boolean useInternalHandler = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a load
     * that began before the menu existed still shows the refresh indicator.
     */
    private boolean loading = false;
    /**
     * True only between onResume and onPause; showErrorDialog builds its dialog only while this is
     * true.
     */
    private boolean resumed;

    /**
     * With the default false, onCreate leaves the WebView geolocation setting untouched and
     * ChromeClient denies every prompt at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Holds a pending geolocation answer between the prompt and the permission result;
     * onRequestPermissionsResult answers only while both this and locationOrigin are non-null,
     * then clears both.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;

    MenuItem refreshItem;

    /**
     * Looks up a public no-argument WebView method by name and calls it, so
     * invokeWebViewMethod("onPause") runs WebView.onPause(). Lookup, access and invocation
     * failures are all swallowed, so the lifecycle callback that calls this always continues.
     */
    private void invokeWebViewMethod(String name) {
        try {
            if (webView != null) {
                WebView.class.getMethod(name).invoke(webView);
            }
        } catch(NoSuchMethodException e) {
            // Ignore
        } catch(IllegalAccessException e) {
            // Ignore
        } catch(InvocationTargetException e) {
            // Ignore
        }
    }

    /**
     * The expanded action view of the refresh item acts as the loading indicator, and
     * onPageFinished collapses it. The item is null until onCreateOptionsMenu runs, which repeats
     * this call if a load is already in progress.
     */
    protected final void showRefreshing() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage866035_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (windowColor == -1) {
            windowColor = FeedHelper.getWindowColor(this);
        }

        setToolbarTitle(R.string.Custompage866035_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        // Both clients are attached before any loadUrl below, so the first navigation is already
        // routed by handleUrl and tracked by onPageStarted.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, e.g.
        // "/data/data/com.mivorio.dev676892.app969442/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allow mixed content and third-party cookies on API 21+
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // One flag drives all five zoom settings. Display controls stay off either way, so pinch
        // zoom works without on-screen buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app that can view the URL with the reported MIME type; if
        // no app accepts it, BrowserLauncher opens the plain URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException exception) {
                    BrowserLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so the check below covers both
        // null and empty.
        String navPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navPage = intent.getStringExtra("com.mivorio.dev676892.app969442.NAVIGATION_PAGE");
        }

        if (navPage != null && !navPage.equals("")) {
            String localUrl = "file:///android_asset/" +
                    "Custompage866035" +
                    navPage;
            webView.loadUrl(localUrl);
        }
        else if (savedInstanceState != null) {
            // Restore the web view state after the activity is recreated
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Custompage866035_webview_content));
        }

        // The ad slot is filled here and filled again when the base class calls onDelayedAdLoad.
        LinearLayout customAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, customAdLayout, AdSettings.AdConfig.DEFAULT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu){
        getMenuInflater().inflate(R.menu.webview_options_menu, optionsMenu);

        // Kept so showRefreshing and onPageFinished can expand and collapse the indicator later.
        refreshItem = optionsMenu.findItem(R.id.refresh);
        if (loading)
            showRefreshing();

        return super.onCreateOptionsMenu(optionsMenu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout customAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, customAdLayout, AdSettings.AdConfig.DEFAULT, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back walks WebView history first and reaches the activity only when no history is left.
        // Because onPageFinished clears history on about:blank, back after a failed load goes
        // straight to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is never set to about:blank, so refreshing after an error reloads
                    // the page that failed rather than the blank page that replaced it.
                    if (currentUrl != null)
                        webView.loadUrl(currentUrl);
                    else
                        webView.reload();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Cookie syncing is paused while the activity is in the background and restarted in
        // onResume.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Code 1 is the code ChromeClient uses; with no pending callback, the result goes
                // to the base class unchanged.
                if (locationCallback == null || locationOrigin == null) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
                // If request is cancelled, the result arrays are empty.
                boolean result = false;
                // Cancelled requests give empty arrays and count as denied, as does any denied
                // entry: {GRANTED, DENIED} gives false.
                if (grantResults.length > 0) {
                    result = true;
                    for (int i : grantResults) {
                        if (i != PackageManager.PERMISSION_GRANTED) {
                            result = false;
                            break;
                        }
                    }
                }

                // The third argument false tells the WebView not to keep this decision, so the
                // origin is asked again next time. The fields are cleared afterwards so a later
                // result with no new prompt falls through to the base class.
                locationCallback.invoke(locationOrigin, result, false);
                locationCallback = null;
                locationOrigin = null;
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Paired with restoreState in onCreate, which is used only when no navigation extra was
        // passed.
        webView.saveState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Routes every navigation through handleUrl. It answers true when the URL was handed off or
     * blocked and false when the WebView should load it itself.
     */
    private final class PageViewClient extends WebViewClient
    {
        /**
         * Last URL handed off or loaded; the about:blank branch of handleUrl replays it.
         */
        private String lastLoadedUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Null or empty URLs are blocked but still recorded.
            if (url == null || url.equals("")) {
                lastLoadedUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Branch order matters: the LinkUtils external check runs before any scheme test, so a
            // URI it accepts never reaches the tel or mailto branches.
            if (LinkUtils.shouldOpenExternally(uri)) {
                boolean opened = BrowserLauncher.launch(Custompage866035.this, uri);
                if (!opened) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // tel links open the dialer with the number filled in rather than placing a call.
                launchActionWithFallback(Intent.ACTION_DIAL, UriUtils.prepare(LinkUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if ((!useInternalHandler) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openUri(UriUtils.prepare(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                // Youtube link
                launchActionWithFallback(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // In this branch the WebView loads a URL only when LinkUtils says so. Everything else
            // is rewritten to https and handed to BrowserLauncher, and true is returned.
            if (useInternalHandler) {
                // try to find an app to handle the url
                Uri httpsUri = null;
                String httpsUrl = null;
                try {
                    if (LinkUtils.shouldLoadInWebView(uri)) {
                        lastLoadedUrl = url;
                        return false;
                    }

                    httpsUri = UriUtils.toHttps(uri);
                    httpsUrl = httpsUri.toString();

                    try {
                        BrowserLauncher.openUrl(view.getContext(), httpsUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastLoadedUrl = httpsUrl;
                }
                catch (Exception e) {
                    if (LinkUtils.shouldLoadInWebView(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.formatDisplayUrl(LinkUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    else if (httpsUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.getDisplayUrl(httpsUri)), Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = httpsUrl;
                        return true;
                    }
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, LinkUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();

                    lastLoadedUrl = url;
                }

                return true;
            } else {
                // The bundled webkit asset folder always loads in place.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }
                else if ("about:blank".equalsIgnoreCase(url)) {
                    // Instead of showing the blank page, handle or reload the last url again
                    Uri lastUri = Uri.parse(lastLoadedUrl);
                    boolean mivorioScheme = false;

                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        mivorioScheme = "mivorio".equals(lastScheme) ||
                                        "tel".equals(lastScheme) ||
                                        "mailto".equals(lastScheme) ||
                                        "geo".equals(lastScheme) ||
                                        "market".equals(lastScheme) ||
                                        "vnd.youtube".equals(lastScheme) ||
                                        "sms".equals(lastScheme) ||
                                        "smsto".equals(lastScheme);
                    }

                    if (mivorioScheme) {
                        handleUrl(view, lastUri);
                    }
                    else {
                        view.loadUrl(lastLoadedUrl);
                    }

                    return true;
                }

                // Any other URL loads in place and becomes the replay target.
                lastLoadedUrl = url;
                return false;
            }
        }

        /**
         * Records the URL before launching, so a later about:blank replay finds it even if the
         * launch fails. A fallbackMessageId of 0 suppresses the toast, and the result is false
         * whenever startActivity threw.
         */
        private boolean launchActionWithFallback(String action, Uri uri, int fallbackMessageId) {
            lastLoadedUrl = uri.toString();
            boolean opened = false;

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                opened = true;
            }
            catch (Exception e) {
                if (fallbackMessageId != 0)
                    Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
            }

            return opened;
        }

        /**
         * Same pattern as launchActionWithFallback, but BrowserLauncher builds the intent and the
         * failure toast is fixed.
         */
        private boolean openUri(Uri uri, String scheme) {
            lastLoadedUrl = uri.toString();
            boolean opened = false;

            try {
                Intent intent = BrowserLauncher.createIntent(uri, scheme);
                startActivity(intent);
                opened = true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return opened;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state set in onPageStarted and flushes cookies to storage.
            // Clearing history on about:blank keeps the error placeholder out of back navigation.
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps naming the real page, which
            // showErrorDialog and Retry depend on.
            if (!url.equals("about:blank"))
                currentUrl = url;

            loading = true;
            showRefreshing();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Both error callbacks funnel into showErrorDialog, which filters them by URL.
            showErrorDialog(view, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            String url = request.getUrl().toString();
            // This callback can report failed subresources too, so the URL filter in
            // showErrorDialog matters most here.
            showErrorDialog(view, url);
        }

        private void showErrorDialog(WebView view, String url) {
            if (currentUrl == null || !currentUrl.equals(url))
                return;

            // The blank page hides the error text. onPageStarted does not overwrite currentUrl
            // with it, so Retry can still reload the failed page.
            view.loadUrl("about:blank");

            // No dialog is built while the activity is paused or finishing; the blank page still
            // replaces the failed one.
            if (resumed && !isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Custompage866035.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (currentUrl != null)
                            view.loadUrl(currentUrl);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private final class ChromeClient extends WebChromeClient
    {
        /**
         * The quota is set to twice the estimate, whatever the current quota: a 5 MB estimate gets
         * 10 MB.
         */
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // With geolocation off, the page is denied at once and nothing is stored.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // If both permissions are already granted, access is allowed without a dialog, and the
            // decision is not kept.
            if (ContextCompat.checkSelfPermission(Custompage866035.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
             && ContextCompat.checkSelfPermission(Custompage866035.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                callback.invoke(origin, true, false);
            }
            else {
                // Stored so onRequestPermissionsResult or the dialog listeners can answer later.
                locationCallback = callback;
                locationOrigin = origin;

                // If Android wants a rationale shown for either permission, an explanation dialog
                // comes first: OK requests the permissions with code 1, and Cancel denies the
                // page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage866035.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage866035.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    locationCallback.invoke(locationOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage866035.this, locationPermissions, 1);
                                    break;
                            }
                        }
                    };

                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            locationCallback.invoke(locationOrigin, false, false);
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage866035.this).setMessage(message)
                            .setPositiveButton(android.R.string.ok, buttonListener)
                            .setNegativeButton(android.R.string.cancel, buttonListener);
                    // Cancelling the dialog denies the location request
                    builder.setOnCancelListener(cancelListener);
                    builder.create().show();
                } else {
                    // Without a rationale the request goes straight out, and the answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Custompage866035.this, locationPermissions, 1);
                }
            }
        }
    }
}
