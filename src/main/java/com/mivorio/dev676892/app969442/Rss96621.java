/*
 * Sets up one photo-feed screen by overriding the hooks of RSSActivityBase. The feed URL and title
 * come from string resources, a tapped item opens RSSPhotoContentActivity with wallpaper and
 * download extras, and the grid uses a FeedAdapter with fixed span settings. onCreate finds the
 * swipe container and wires pull-to-refresh to loadFeed(true), while onFeedStarting and
 * onFeedStopped switch its spinner on and off. The only state shared between instances is the two
 * static helpers.
 */
package com.mivorio.dev676892.app969442;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss96621 extends RSSActivityBase {
    /**
     * Static, so every instance of this activity shares the one object that getItemBindingUtils
     * builds.
     */
    private static DefaultItemBindingUtils itemBindingUtils;   // Created on demand.
    /**
     * Built once when the class loads and shared by all instances; isParentReachable is its only
     * use here.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Stays null until onCreate looks it up, and stays null if the layout has no swipe_container,
     * so every use is guarded.
     */
    private SwipeRefreshLayout swipeRefresh;

    private final boolean useDefaultTheme = true;
    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss96621_rss_feed_url);
    }

    @Override
    protected final String getActivityType() {
        return "RSS Photo Feed";
    }

    @Override
    protected final int getLinkMode() {
        return RSSActivityBase.LinkMode.DETAIL_BROWSER;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss96621_activity_title);
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected final void prepareIntent(Intent intent) {
        // Wallpaper and download are switched on and the text option off, as plain boolean extras
        // on the detail intent.
        intent.putExtra( "PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", false);
    }

    @Override
    protected final void onFeedStarting() {
        // The guard leaves the spinner alone when the container is missing or has not been looked
        // up yet, and the load itself goes ahead.
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    protected final void onFeedStopped() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The activity itself fills the first three arguments, followed by the cell layout
        // grid_square_01, the drawable photo_default_padded_01 and the ratio string "16:9".
        return new FeedAdapter(this, this,this, R.layout.grid_square_01, R.drawable.photo_default_padded_01, "16:9");
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // The first call from any instance creates the helper, and every later call, from any
        // instance, returns that same object.
        if (itemBindingUtils==null) {
            itemBindingUtils=new DefaultItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 2;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() { return true; }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected int getLayoutMinSpans() { return 4; }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected final Intent getUpIntent() {
        return FeedHelper.createIntent(this, Rss96621.class);
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    /**
     * Delegates to the shared static checker, passing this activity and the fixed key "material".
     */
    @Override
    protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

    @Override
    protected final int getThemeResourceId() { return R.style.ActivityTheme_Rss96621; }

    private final boolean enableRefresh=true;
    private final boolean showTextOverlay = false;
    private boolean enableSpanSizeLookup=true;
    private boolean animateItems=true;

    @Override
    protected boolean getHandleCustomWindowColor(){return false;}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Rss96621_activity_title);

        // findViewById returns null when the current layout has no view with this id, which leaves
        // swipeRefresh null and pull-to-refresh unwired.
        this.swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // A pull gesture reloads through loadFeed(true), and onFeedStopped later clears
                // the spinner.
                @Override
                public final void onRefresh() { loadFeed(true); }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before super runs, so the base class gets a menu that already holds
        // these items, and its return value is passed back unchanged.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView( R.layout.photo_feed_main);
    }

}
