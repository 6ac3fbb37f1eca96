/*
 * Sets up a photo-feed screen by answering RSSActivityBase's hooks with fixed values. These cover
 * grid and decoration settings, a FeedAdapter over grid_square_01, and a feed URL, title and theme
 * from resources named after this class. onCreate wires the swipe container's pull gesture to
 * loadFeed(true), and onFeedStarting and onFeedStopped turn its spinner on and off. prepareIntent
 * adds three photo flags, and RSSPhotoContentActivity is named as the detail class.
 */
package com.mivorio.dev676892.app969442;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss96619 extends RSSActivityBase {

	private final boolean showFeedHeader = true;
	private final boolean cacheImages = true;
	private final boolean fullscreenEnabled = false;
	private boolean refreshOnResume = true;
	private boolean pullToRefreshEnabled = true;


	/**
	 * Built lazily by getItemBindingUtils; because the field is static, one helper is shared by
	 * every instance of this class.
	 */
	private static DefaultItemBindingUtils bindingUtils;
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	private SwipeRefreshLayout swipeRefresh;

	/**
	 * The layout getters return constants and read no state, so every call gives the same value;
	 * only the portrait (4) and landscape (5) maxima differ by orientation.
	 */
	@Override
	protected float getLayoutMaxSpanSize() {
		return 0;
	}

	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}

	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}

	@Override
	protected float getLayoutMinSpanSize() {
		return 180;
	}

	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FeedAdapter(this, this, this,
		R.layout.grid_square_01,
		R.drawable.photo_default_padded_01,
		"16:9");
		//default photo size is 16x9
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_feed_main);
    }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Rss96619_rss_feed_url);
	}

	@Override
	protected final Intent getUpIntent() {
		return FeedHelper.createIntent(this, Rss96619.class);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Rss96619_activity_title);
	}

	@Override
	protected final String getActivityType() {
		 return "RSS Photo Feed";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected final int getThemeResourceId() {
		return R.style.ActivityTheme_Rss96619;
	}

	@Override
	protected final Class<?> getDetailActivityClass() {
		return RSSPhotoContentActivity.class;
	}

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected int getLayoutColumns() {
        return 2;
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
	protected float getDecorationSize() {
		return 4f;
	}

	@Override
	protected int getDecorationType() {
		return 1;
	}
	
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onSaveInstanceState (Bundle outState){
		super.onSaveInstanceState(outState);
	}

    @Override
    protected final void onFeedStopped() {
        // The null check covers a layout without the swipe container and any call made before
        // onCreate assigns the field.
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    @Override
    protected final void onFeedStarting() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss96619_activity_title);

        // findViewById searches the current content view, so this only finds the container if
        // super.onCreate has set that view up; on null, no refresh listener is attached and the
        // spinner hooks do nothing.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    loadFeed(true);
                }
            });
        }
    }

    @Override
	public ItemBindingUtils getItemBindingUtils() {
		// The first call creates the helper; every later call, from any instance of this class,
		// returns that same object.
		if (bindingUtils == null)
			bindingUtils = new DefaultItemBindingUtils();
		return bindingUtils;
	}
	
	@Override
	protected final int getLinkMode() {
		return LinkMode.DETAIL_BROWSER;
	}	
	
	@Override
	protected final void prepareIntent(Intent intent) {
		// Edits the caller's intent in place; putExtra overwrites earlier values under these keys,
		// so the flags always end as true, true, false.
		intent.putExtra("PHOTO_WALLPAPER", true);
		intent.putExtra("PHOTO_DOWNLOAD", true);
		intent.putExtra("PHOTO_TEXT", false);
	}

	@Override
	protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
	}
}
