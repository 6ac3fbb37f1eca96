package com.mivorio.dev676892.app969442;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

public class RSSClassicContentActivity extends RSSContentActivity 
{
	@Override
	protected boolean isDetailActivity()
	{
		// This class is the detail activity for another activity, so our parent should be reachable
		return true;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// Always make parent reachable since this is the detail activity
		return true;
	}	

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	public final class ContentPagerAdapter extends CursorPagerAdapter
	{
		public ContentPagerAdapter(Context context, FragmentManager fm)
		{
			super(context, fm);
		}
		
		@Override
		public final Fragment createFragment(Cursor cursor)
		{
			// Get text from cursor
			String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			String content = RSSClassicContentActivity.getContentText(cursor);
			String howLongAgo = RSSClassicContentActivity.getHowLongAgo(cursor);

			// openLinkInApp comes from the OPEN_LINK_IN_APP extra read in
			// RSSContentActivity.onCreate.
			return RSSContentFragment.newInstance(title, link, content, howLongAgo, openLinkInApp);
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
		// Create a new ContentPagerAdapter and return it
		return new ContentPagerAdapter(this, getSupportFragmentManager());		
	}

	@Override
	protected final void readExtras(Bundle extras)
	{
		// Nothing extra required to be read for standard content view
	}
	
	@Override
	protected final ViewPager getPager()
	{
		// Return the web view pager as ViewPager (base class)
		return (WebViewPager)findViewById(R.id.pager);
	}

	@Override
	protected final int getMenuResId()
	{
		String link = "";
		
		Cursor cursor = pagerAdapter.getCursor();
		// Get the current cursor position and get link for current item

		if (cursor != null && pager != null)
		{
			// Moves the adapter's shared cursor to the page being shown. Anything reading the
			// cursor afterwards sees this position.
			cursor.moveToPosition(pager.getCurrentItem());        
			link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		}
		
		// The menu without refresh is used when links open outside the app or the current item has
		// no link. That includes the case where no cursor or pager is available yet.
		if (!openLinkInApp || link == null || link.equals("")) 
		{
			return R.menu.rss_content_options_menu_no_refresh;
		}        				
		
		return R.menu.rss_content_options_menu;
	}		
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "RSS Content";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// This is a content view activity so by default we return no parent classes
		return new String[] {};
	}
}
