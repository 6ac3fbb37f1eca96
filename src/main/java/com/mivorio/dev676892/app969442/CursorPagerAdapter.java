/*
 * Backs a fragment pager with a cursor. swapCursor replaces the cursor and asks the pager to
 * rebuild its pages. getCount follows the cursor's row count, and getItem moves the cursor to the
 * requested row before handing it to the subclass's createFragment.
 */
package com.mivorio.dev676892.app969442;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/** A page per row of the cursor, made by createFragment with the cursor at that row. */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context context;
    private Cursor cursor;

    public CursorPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public abstract Fragment createFragment(Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The same cursor moves for every page, so createFragment must read the columns it needs
        // before it returns.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        // With no cursor yet the pager shows no pages, so getItem is not reached while the cursor
        // is null.
        return cursor == null ? 0 : cursor.getCount();
    }
}
