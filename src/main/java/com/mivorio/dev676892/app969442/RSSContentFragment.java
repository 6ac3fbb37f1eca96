/*
 * Builds its page only from the argument bundle set by newInstance, so the system can recreate the
 * fragment with the same values. The item's HTML is loaded into a WebView with the item link as
 * its base URL. Link taps in the content and on the title either stay in the WebView or go to the
 * external browser through BrowserLauncher, depending on openLinkInApp. The options menu's refresh
 * reloads the WebView.
 */
package com.mivorio.dev676892.app969442;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/** One item of a detail screen: its photo, title, how long ago it was published and its content. */
public class RSSContentFragment extends Fragment {

    private WebView webView;

    /**
     * This form shows no photo and always shows the text.
     */
    public static RSSContentFragment newInstance(String title, String link, String content, String howLongAgo, boolean openLinkInApp) {
        return newInstance(title, link, content, howLongAgo, openLinkInApp, null, true);
    }

    /** A page with the photo at photoUrl, and the item's text only when showText. */
    public static RSSContentFragment newInstance(String title, String link, String content, String howLongAgo,
                                                 boolean openLinkInApp, String photoUrl, boolean showText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("howLongAgo", howLongAgo);
        args.putBoolean("openLinkInApp", openLinkInApp);
        args.putString("photo", photoUrl);
        args.putBoolean("showText", showText);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, menu items such as refresh never reach this fragment's
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView howLongAgo = (TextView) view.findViewById(R.id.how_long_ago);
        webView = (WebView) view.findViewById(R.id.content);
        title.setText(args.getString("title"));
        howLongAgo.setText(args.getString("howLongAgo"));
        // With the link as base URL, relative addresses in the content resolve against the item's
        // page. The last argument, null, leaves the history URL unset.
        webView.loadDataWithBaseURL(args.getString("link"), args.getString("content"), "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When openLinkInApp is false, every link goes to the browser and true stops the
                // WebView from loading it. When openLinkInApp is true, false is returned and the
                // WebView loads the link itself.
                return !args.getBoolean("openLinkInApp") && openInBrowser(url);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = args.getString("link");
                // The title opens the item's full page under the same flag: inside the WebView, or
                // in the browser.
                if (args.getBoolean("openLinkInApp"))
                    webView.loadUrl(link);
                else
                    openInBrowser(link);
            }
        });

        String photo = args.getString("photo");
        // The photo view is made visible only when an address was given.
        if (photo != null) {
            ImageView image = (ImageView) view.findViewById(R.id.photo);
            image.setVisibility(View.VISIBLE);
            PhotoLoader.load(image, photo);
        }
        // Hiding the text leaves only the photo on the page, as the photo screen asks for whenever
        // its PHOTO_TEXT extra is off.
        if (!args.getBoolean("showText")) {
            title.setVisibility(View.GONE);
            howLongAgo.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
        return view;
    }

    private boolean openInBrowser(String url) {
        try {
            BrowserLauncher.openUrl(getActivity(), url);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
        }
        // This returns true even after a failed launch and its toast, so the WebView never loads
        // the link itself.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // webView is still null before onCreateView has run, so refresh then falls through to the
        // default handling.
        if (item.getItemId() == R.id.refresh && webView != null) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
