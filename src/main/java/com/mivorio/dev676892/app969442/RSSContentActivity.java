package com.mivorio.dev676892.app969442;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Date;

/**
 * Pages through every item of one channel, starting at the POSITION extra. Subclasses supply the
 * pager, the adapter and the menu.
 */
public abstract class RSSContentActivity extends MivorioActivity 
	implements 	LoaderManager.LoaderCallbacks, 
				ViewPager.OnPageChangeListener

{	
	String title = "";
	boolean openLinkInApp = false;
	int startPosition = -1;
	private long channelId = 0;
	private int position = -1;
	protected CursorPagerAdapter pagerAdapter;
	protected ViewPager pager;
	private boolean onlyFeedItems = false;
	private boolean suppressAdmob = false;
	private boolean suppressAds = false;
	private Intent upIntent = null;
	
	protected abstract CursorPagerAdapter createAdapter();
	protected abstract void readExtras(Bundle extras);
	protected abstract ViewPager getPager();
	protected abstract int getMenuResId();
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return title;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onClick(View v)
	{
	}

	/**
	 * Falls back from content to description to summary, treating an empty string like null. It
	 * never returns null: an item with none of the three gives "".
	 */
	protected static String getContentText(Cursor cursor)
	{
		// Get text from cursor (content, description or summary)

		// Start by looking for 'content' column, then default back to 'description' and finally 'summary' columns
		String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));

		if (content == null || content.equals(""))
		{
			content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		}

		if (content == null || content.equals(""))
		{
			content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			if (content == null)
				content = "";
		}  		
		
		return content;
	}	

	/**
	 * How long ago the item was published, from its pubdate. It stays empty when pubdate is
	 * missing, empty or cannot be parsed.
	 */
	protected static String getHowLongAgo(Cursor cursor)
	{
		String howLongAgo = "";

		// Get pubdate from cursor and convert it to "howlongago"
		String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));

		if (pubDate != null && !pubDate.equals(""))
		{
			// The string that was stored in the database
			Date then = DateUtils.parse(pubDate);

			// The current time
			Date now = new Date();

			if (then != null)
				howLongAgo = DateUtils.formatRelative(then, now);
		}
		return howLongAgo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Read the extras from the intent
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// Defaults when a single extra is missing: position 0 and channel -1. With no extras
			// at all the field values stay as they are, channel 0 and position -1.
			position = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			title = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
			suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
			upIntent = extras.getParcelable("UP_INTENT");
			onlyFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
			
			readExtras(extras);
		}

		if (title == null)
			title = "";
		
		setToolbarTitle(title);

		pager = getPager();
		// Keeps two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);

		// Create a new adapter for the current view pager
		pagerAdapter = createAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// Now 'wake up' the loader 
		getSupportLoaderManager().initLoader(1, null, this);
		
		// Show google AdMob advertising if not suppressed by module
		if (!suppressAds)
			AdLoader.loadAds(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdType.BANNER_ID, suppressAdmob);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
	    String[] projection = {
	    		"_id",
	    		"title",
	    		"summary",
	    		"description",
	    		"content",
	    		"link",
	    		"media_link",
	    		"pubdate",
	    		"_data",
	    		"thumb"
	    		};
	    
	    String channelIdString = Long.toString(channelId);
	    String selection = "channel_id = ?";
	    String selectionArgs[] = { channelIdString };
	    
	    // If we're only including items in feed, filter out older items
	    if (onlyFeedItems)
	    {
	    	// Get last update time so we can filter out anything which is not part of current feed
			SharedPreferences settings = getSharedPreferences("com.mivorio.dev676892.app969442.RssRefreshDates", Context.MODE_PRIVATE);
			String lastUpdateDate = null;
			if (settings != null)
			{
				lastUpdateDate = settings.getString(channelIdString, null);
			}
			
			if (lastUpdateDate != null)
			{
				selection += " AND last_update >= ?";
				selectionArgs = new String[] { channelIdString, lastUpdateDate };
			}
	    }

		// Return all items for the current channel id
		return new CursorLoader(this, RssContract.ItemsTable.CONTENT_URI,
		        projection, selection, selectionArgs, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(getMenuResId(), menu);

		MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);

		if (item != null)
		{
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(R.drawable.ic_share_black_24dp);
		}		

		return super.onCreateOptionsMenu(menu);
	} 
	
	@Override
	public void onDelayedAdLoad()
	{
		// Load any ads if this wasn't done during onCreate
		super.onDelayedAdLoad();

		// Show google AdMob advertising
		if (!suppressAds)
			AdLoader.loadAds(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdType.BANNER_ID, suppressAdmob);
	}	

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object result)
	{
		Cursor data = (Cursor)result;
		switch (loader.getId()) 
		{
			case 1:
				// Data has been loaded
				if (pagerAdapter != null)
					pagerAdapter.swapCursor(data);

				if (pager != null)
				{
					// Runs after every load, so each reload returns to the launch position.
					// onPageSelected is called directly so the first page is reported even when
					// the pager fires no change.
					pager.setCurrentItem(position, false);
					onPageSelected(position);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		// Make sure that we release our cursor
		pagerAdapter.swapCursor(null);
	}
	
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
	    // Handle item selection
	    switch (menuItem.getItemId()) 
	    {
			case android.R.id.home:
				if (upIntent != null)
				{
					IntentLauncher.launch(this, upIntent);
					return true;
				}
				// Else fall through to share case
			case R.id.share:
				// Share the current story link via email or any other registered services
				int pos = pager.getCurrentItem();
				Intent share = null;
				Cursor cursor = pagerAdapter.getCursor();
				
				// Nothing is shared when no item is loaded, but the menu event is still consumed.
				if (pos >= 0 && cursor != null && cursor.getCount() > 0)
				{
					// Move to the current item
					cursor.moveToPosition(pos);
	      
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		
					share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					String subject = title == null ? "" : title;
		
					// Example: a title of "News" gives "News: " followed by the link. An empty
					// title leaves only the link.
					if (!subject.equals(""))
						subject += ": ";
					subject += link;
					share.putExtra(Intent.EXTRA_TEXT, subject);
					startActivity(share);
				}
			
	        return true;
	        
	    default:
	        return super.onOptionsItemSelected(menuItem);
	    }
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	}		

	@Override
	public void onPageScrollStateChanged(int state) 
	{
		// Nothing to do here
	}

	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) 
	{
		// Nothing to do here
	}

	@Override
	public void onPageSelected(int pos) 
	{
		// The menu depends on the item shown (RSSClassicContentActivity.getMenuResId)
		supportInvalidateOptionsMenu();
	}		
}
