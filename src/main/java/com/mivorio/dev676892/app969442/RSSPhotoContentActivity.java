/*
 * The detail screen of a photo feed, built on RSSContentActivity. It supplies a pager adapter
 * whose pages are RSSContentFragments showing each item's photo. Three extras turn on the
 * wallpaper menu item, the download menu item and the text under the photo. Both menu actions act
 * on the photo of the page shown, found by moving the adapter's cursor to the pager's current
 * item. The wallpaper is fetched on PhotoLoader's pool with a toast if the read fails, and
 * downloads are handed to the system DownloadManager.
 */
package com.mivorio.dev676892.app969442;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/** The detail screen of the photo feeds: a page per item's photo. */
public class RSSPhotoContentActivity extends RSSContentActivity
{
	/**
	 * These three are set from the extras in readExtras and default to off. Pages read photoText
	 * when they are created, so it applies to pages made after readExtras.
	 */
	private boolean photoWallpaper = false;
	private boolean photoDownload = false;
	private boolean photoText = false;

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/** The item's photo: media_link, else thumb. */
	private static String getPhotoUrl(Cursor cursor)
	{
		// The full media_link comes first here, the reverse of the thumb-first order
		// DefaultItemBindingUtils uses for cells.
		String photo = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
		if (photo == null || photo.equals(""))
			photo = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
		return photo;
	}

	/**
	 * An inner, non-static class, so its pages can read the activity's openLinkInApp and
	 * photoText.
	 */
	public final class PhotoPagerAdapter extends CursorPagerAdapter
	{
		public PhotoPagerAdapter(Context context, FragmentManager fm)
		{
			super(context, fm);
		}

		@Override
		public final Fragment createFragment(Cursor cursor)
		{
			// The cursor already sits on this page's row. getContentText and getHowLongAgo are
			// inherited from RSSContentActivity.
			return RSSContentFragment.newInstance(
					cursor.getString(cursor.getColumnIndexOrThrow("title")),
					cursor.getString(cursor.getColumnIndexOrThrow("link")),
					getContentText(cursor), getHowLongAgo(cursor), openLinkInApp,
					getPhotoUrl(cursor), photoText);
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.rss_details_main);
	}

	@Override
	protected final CursorPagerAdapter createAdapter()
	{
		return new PhotoPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	protected final void readExtras(Bundle extras)
	{
		photoWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
		photoDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
		photoText = extras.getBoolean("PHOTO_TEXT", false);
	}

	@Override
	protected final ViewPager getPager()
	{
		// The cast throws ClassCastException if the pager view in rss_details_main is not a
		// WebViewPager.
		return (WebViewPager) findViewById(R.id.pager);
	}

	@Override
	protected final int getMenuResId()
	{
		return R.menu.rss_content_options_menu_no_refresh;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The base menu is inflated first, and the photo actions are appended only when their
		// extras were on. Returning true shows the menu.
		super.onCreateOptionsMenu(menu);
		if (photoWallpaper)
			menu.add(0, R.id.wallpaper, 0, R.string.set_as_wallpaper);
		if (photoDownload)
			menu.add(0, R.id.download, 0, R.string.download);
		return true;
	}

	/** The photo of the page shown, or null when no item is loaded. */
	private String getCurrentPhotoUrl()
	{
		Cursor cursor = pagerAdapter.getCursor();
		// moveToPosition returns false when the current page lies outside the cursor's rows, for
		// example with an empty cursor, so no photo action runs then. This moves the same cursor
		// the pager adapter reads.
		if (cursor == null || !cursor.moveToPosition(pager.getCurrentItem()))
			return null;
		return getPhotoUrl(cursor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		final String photo = getCurrentPhotoUrl();
		if (photo != null && menuItem.getItemId() == R.id.wallpaper)
		{
			// The photo is read from the network off the main thread, on the pool that cell photo
			// loads also use.
			PhotoLoader.EXECUTOR.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try (InputStream in = PhotoLoader.open(photo))
					{
						// setStream takes the whole stream as the new wallpaper, and
						// try-with-resources closes the stream afterwards.
						WallpaperManager.getInstance(RSSPhotoContentActivity.this).setStream(in);
					}
					catch (IOException e)
					{
						// A toast must be shown on the main thread, so the error is posted back to
						// it.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(RSSPhotoContentActivity.this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			return true;
		}
		if (photo != null && menuItem.getItemId() == R.id.download)
		{
			// DownloadManager fetches the photo in the background, with a notification while it
			// runs and after it completes.
			DownloadManager downloads = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			downloads.enqueue(new DownloadManager.Request(Uri.parse(photo))
					.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
			return true;
		}
		// All other items go to the base activity, and so do these two when no photo is known.
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "RSS Photo Content";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// With an empty array, ParentChecker.isReachable finds nothing to match and returns false
		// for this screen. Up still shows because isParentReachable returns true.
		return new String[] {};
	}
}
