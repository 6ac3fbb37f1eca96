package com.mivorio.dev676892.app969442;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity
	implements 	LoaderManager.LoaderCallbacks, 
				FeedAdapter.ItemClickListener,
				FeedAdapter.ItemShareListener

{
	/**
	 * Constants returned by getLinkMode(). DIRECT_BROWSER opens the item link straight away. The
	 * other two open getDetailActivityClass() with OPEN_LINK_IN_APP set to match.
	 */
	public static final class LinkMode
	{
		public static final int DETAIL_BROWSER = 1;
		public static final int DETAIL_IN_APP = 2;
		public static final int DIRECT_BROWSER = 3;
		private static final int[] MODES = new int[] { DETAIL_BROWSER, DETAIL_IN_APP, DIRECT_BROWSER };

		public static int[] values()
		{
			// Returns a copy, so callers cannot change the shared MODES array.
			return MODES.clone();
		}

		protected LinkMode() {}			
	}
	/**
	 * -1 means not looked up yet. onCreate fills it from FeedHelper.getTitleResId only while it is
	 * still -1.
	 */
	int titleResId = -1;
	/**
	 * This screen's own feed URL, set in onCreate. Both receivers compare broadcast URLs against it.
	 */
	private String feedUrl = null;
	/**
	 * Row id of this feed in the feeds table. It stays -1 until loadFeed has inserted and re-read
	 * the feed. The item loader and both last_update writes select by it.
	 */
	private long channelId = -1;
	private RSSResponseReceiver responseReceiver = null;
	private RSSStartReceiver startReceiver = null;
	/**
	 * Set when a start broadcast arrives before onCreateOptionsMenu has provided refreshItem. The
	 * menu callback then replays startRefreshAnimation.
	 */
	private boolean refreshPending = false;
	private MenuItem refreshItem = null;

	// How an item's link is opened, one of the LinkMode values
	protected abstract int getLinkMode();

	protected abstract void prepareIntent(final Intent intent);

	protected abstract int getThemeResourceId();

	protected abstract Intent getUpIntent();

	@Override
	public final void onItemClick(final Cursor data, final int position)
	{
		// Start the detail activity for this item
		if (position >= 0)
		{
			String url = data.getString(data.getColumnIndexOrThrow("link"));
			Intent detail = null;

			switch (getLinkMode())
			{
				case LinkMode.DETAIL_IN_APP:
					detail = new Intent(this, getDetailActivityClass());
					detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					detail.putExtra("OPEN_LINK_IN_APP", true);
					break;

				case LinkMode.DETAIL_BROWSER:
					detail = new Intent(this, getDetailActivityClass());
					detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					detail.putExtra("OPEN_LINK_IN_APP", false);
					break;

				case LinkMode.DIRECT_BROWSER:
					try
					{
						BrowserLauncher.openUrl(this, url);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
					}
					break;
			}

			// detail stays null for DIRECT_BROWSER and for any value outside LinkMode, so nothing
			// more is launched.
			if (detail != null)
			{
				// We showed detail view (either in-app or in browser)
				detail.putExtra("POSITION", position);
				// These keys match the ones RSSContentActivity.onCreate reads. Renaming one side
				// alone makes the other fall back to its default.
				detail.putExtra("CHANNELID", channelId);
				detail.putExtra("FEED_LIST_ACTIVITY_TITLE", FeedHelper.getFeedTitle(this, titleResId));
				detail.putExtra("SUPPRESS_ADMOB", false); // still show banner ads on detail view
				detail.putExtra("SUPPRESS_ADS", false); // still show any ads on detail view
				detail.putExtra("UP_INTENT", getUpIntent());
				detail.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
				detail.putExtra("ThemeResourceId", getThemeResourceId());

				prepareIntent(detail);

				try
				{
					IntentLauncher.launch(this, detail);
				}
				catch (ActivityNotFoundException ex)
				{
				}
			}
		}
	}

	@Override
	public final void onItemShare(final Cursor data, final int position)
	{
		// Start the system share activity for this item
		if (position >= 0)
		{
			// Share the story link via email or any other registered
			// services
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// "title: link", as the detail view shares it
			String text = data.getString(data.getColumnIndexOrThrow("title"));
			if (text == null)
				text = "";
			else if (!text.equals(""))
				text += ": ";
			text += data.getString(data.getColumnIndexOrThrow("link"));
			share.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(share,
					getString(R.string.share_using)));
		}
	}

	protected abstract Class<?> getDetailActivityClass();

	protected abstract String getFeedUrl();

	protected abstract void onFeedStarting();
	protected abstract void onFeedStopped();

	protected abstract String getActivityTitle();

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getActivityTitle();
	}

	protected abstract String getActivityType();

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return getActivityType();
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		// Use the new generic toolbar app bar
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		// This is a base (list) activity, not the detail view activity of a
		// grid or list
		return false;
	}

	/**
	 * Does nothing when no request is in flight. Clearing the field is what lets loadFeed start
	 * the next request.
	 */
	protected final void unregisterResponseReceiver()
	{
		if (responseReceiver != null)
		{
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}

	protected final void startRefreshAnimation()
	{
		// Make sure context is valid and refresh item exists (i.e. has been created by createOptionsMenu)
		// It may not exist because the service may have responded to our call to loadFeed() before the
		// menu was created - which is often the case since we don't need to wait for the user to interact
		// with our activity to start updating
		if (refreshItem != null) 
		{
			MenuItemCompat.expandActionView(refreshItem);
			refreshPending = false;
		}
		else
			refreshPending = true;
	}

	protected final void stopRefreshAnimation()
	{
		// Make sure context is valid and refresh item exists (i.e. has been
		// created by createOptionsMenu)
		if (refreshItem != null)
		{
			MenuItemCompat.collapseActionView(refreshItem);
		}

		// Runs even when no refresh was in progress, for example on every onPause.
		onFeedStopped();
		refreshPending = false;
	}	

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		feedUrl = getFeedUrl();

		if (titleResId == -1)
			// Only do this once, probably the first time we're run since last
			// process start
			titleResId = FeedHelper.getTitleResId(this);

		registerStartReceiver();
		// Must run before initLoader below. It sets channelId, which onCreateLoader puts into the
		// item selection, so otherwise the loader would query channel -1.
		loadFeed(false);

		// If we have a feed, start loading (or re-connect to exiting requested loader) 
		if (feedUrl != null && !feedUrl.equals(""))
		{
			// Loader id 1 is the only id onLoadFinished handles.
			getSupportLoaderManager().initLoader(1, null, this);
		}
		
		// Show google AdMob advertising
		AdLoader.loadAds(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	private void registerStartReceiver()
	{
		if (startReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev676892.app969442.intent.action.FEED_STARTING");
			filter
				.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver();
			registerReceiver(startReceiver, filter);
		}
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

		String selection = "channel_id = ?";
		String selectionArgs[] = { Long.toString(channelId) };

		// Return all items for the current channel id
		return new CursorLoader(this, RssContract.ItemsTable.CONTENT_URI,
			projection, selection, selectionArgs, null);
	}	

	public boolean onCreateOptionsMenu(final Menu menu)
	{
		refreshItem = menu.findItem(R.id.refresh);

		// Replays a start broadcast that arrived before the menu existed.
		if (refreshPending)
			startRefreshAnimation();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		// Load any ads if this wasn't done during onCreate
		super.onDelayedAdLoad();

		// Show google AdMob advertising
		AdLoader.loadAds(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		Cursor cursor = (Cursor)data;
		switch (loader.getId()) 
		{
			case 1:
				// Data has been loaded
				swapCursor(cursor);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		// Make sure that we release our cursor
		swapCursor(null);
	}

	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				// Refresh the current feed
				loadFeed(true);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// If a refresh was cut short here, last_update is still empty, so the loadFeed(false) in
		// the next onResume finds no update time and fetches again.
		if (startReceiver != null)
		{
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}

		unregisterResponseReceiver();
		stopRefreshAnimation();

		// Stop the service and anything it's doing
		stopService(new Intent(this, RssService.class));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		registerStartReceiver();
		loadFeed(false);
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

	public final void loadFeed(final boolean userInitiated)
	{
		// A non-null responseReceiver marks a request in flight. Any further call, including a
		// user refresh, is ignored until the processed broadcast clears it.
		if (responseReceiver == null)
		{
			// Only allow one request at a time
			if (feedUrl != null && !feedUrl.equals(""))
			{
				boolean shouldUpdate = false;

				// Insert the feed for this URL
				ContentResolver cr = getContentResolver();
				ContentValues args = new ContentValues();
				args.put("title", feedUrl);
				args.put("link", feedUrl);				
				// The id at the end of the returned URI becomes channelId. The URI is re-queried
				// below to read last_update.
				Uri feedUri = cr.insert(RssContract.FeedsTable.CONTENT_URI,	args);

				// Taken here and parsed with the same DateUtils.parse as last_update, so both
				// dates go through one format.
				String now = DateUtils.now();

				// Requery the uri we were just given to get back the feed
				Cursor feed = cr.query(feedUri, null, null, null, null);
				if (feed != null && feed.moveToFirst())
				{
					// Get the channel id (for use later to start the refresh broadcast receiver)
					channelId = ContentUris.parseId(feedUri);

					if (userInitiated)
					{
						// If user asked for a forced refresh, make sure we're updated
						shouldUpdate = true;
					}
					else
					{
						// Get the last update time
						String lastUpdateString = feed.getString(feed.getColumnIndexOrThrow("last_update"));

						if (lastUpdateString != null && !lastUpdateString.equals(""))
						{
							Date lastUpdateDate = DateUtils.parse(lastUpdateString);
							if (lastUpdateDate != null)
							{
								Calendar cal = Calendar.getInstance();
								cal.setTime(lastUpdateDate);
								// Example: a last update at 10:00 gives 10:05, and a refresh
								// happens only if now is strictly after 10:05.
								cal.add(Calendar.MINUTE, 5); // 5 minutes before cache policy expires and we need to refresh
								Date lastUpdatePlusN = cal.getTime();

								// Get current time in same format
								Date nowDate = DateUtils.parse(now);

								// Stays -1, meaning stale, when either date is null, so that case
								// forces an update.
								int compare = -1;
								if (lastUpdatePlusN != null && nowDate != null)
								{
									compare = lastUpdatePlusN.compareTo(nowDate);
								}

								if (compare < 0)
								{
									// lastUpdate + N is before current date (i.e. last update cache is > N minutes old so we should update)
									shouldUpdate = true;
								}
							}
							else
							{
								// The last update time could not be parsed
								shouldUpdate = true;
							}

						}
						else
						{
							// No last update time recorded
							shouldUpdate = true;
						}
					}

					feed.close();
				}

				if (shouldUpdate)
				{
					// Notify subclasses when a refresh starts that the user didn't ask for
					if (!userInitiated)
						onFeedStarting();

					// Listen for the service telling us that the feed has been processed
					IntentFilter filter = new IntentFilter(
							"com.mivorio.dev676892.app969442.intent.action.FEED_PROCESSED");
					filter
							.addCategory(Intent.CATEGORY_DEFAULT);
					responseReceiver = new RSSResponseReceiver();
					registerReceiver(responseReceiver, filter);

					// Clear the last update time until the service has finished
					ContentValues updateArgs = new ContentValues();
					// Emptied so that a refresh cut short leaves no time behind (the service is
					// stopped in onPause). The next loadFeed then fetches again.
					updateArgs.put("last_update", "");
					cr.update(RssContract.FeedsTable.CONTENT_URI, updateArgs, "_id=?",
							new String[] { channelId + "" });

					// Now start the service that will download and parse the
					// feed
					Intent service = new Intent(this, RssService.class);
					service.putExtra("URL", feedUrl);
					// Let service tell us on what channel it inserted and updated our items
					service.putExtra("CHANNEL_ID", channelId);
					// Let service know that we support MEDIA URLs for podcasts
					// etc
					service.putExtra("MEDIA_SUPPORT", true);
					service.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
					startService(service);
				}
				else
				{
					unregisterResponseReceiver();
				}
			}			
		}
	}	

	public class RSSStartReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// This is a broadcast received by a local service to tell us that it is just starting to update the current feed
			String url = intent.getStringExtra("URL");
			// Broadcasts for other feed URLs are ignored.
			if (url != null && url.equals(feedUrl))
				startRefreshAnimation();
		}
	}

	public class RSSResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// This is a broadcast received by a local service to tell us that it has started or finished updating the current feed
			String url = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);

			if (intent.getAction().equals("com.mivorio.dev676892.app969442.intent.action.FEED_STARTING"))
			{
				// Feed is starting
				startRefreshAnimation();
			}
			else if (url != null && url.equals(feedUrl))
			{
				// A missing STARTING extra counts as finished. The receiver is unregistered before
				// last_update is written, which lets loadFeed accept the next request.
				if (!starting)
				{
					// We're done with our refresh request.
					stopRefreshAnimation();

					// Unregister the response receiver (broadcast) that got us here
					unregisterResponseReceiver();

					// Record the final update time
					String now = DateUtils.now();
					ContentResolver cr = getContentResolver();
					ContentValues updateArgs = new ContentValues();
					updateArgs.put("last_update", now);
					cr.update(RssContract.FeedsTable.CONTENT_URI, updateArgs, "_id=?",
						new String[] { channelId + "" });
				}
				else
				{
					// Feed is starting
					startRefreshAnimation();
				}
			}
		}
	}			
}
