package com.mivorio.dev676892.app969442;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/** A screen whose items are the cells of the RecyclerView of photo_feed_main. */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    private RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    /** 1 lays the items out as a grid, anything else as a list. */
    protected int getLayoutStyle() {
        return 1;
    }

    protected int getLayoutColumns() {
        return 2;
    }

    /** Wider screens get a column per this many dp; 0 keeps getLayoutColumns(). */
    protected float getLayoutMinSpanSize() {
        return 0;
    }

    /** The fewest columns that a widened grid has. */
    protected int getLayoutMinSpans() {
        return 1;
    }

    /** The widest a column may be, in dp; 0 sets no limit. */
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    protected int getLayoutMaxSpansPortrait() {
        return getLayoutColumns();
    }

    protected int getLayoutMaxSpansLandscape() {
        return getLayoutColumns();
    }

    /** Whether each cell takes its natural single column; otherwise a cell fills the row. */
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    /** 1 spaces the cells by getDecorationSize() dp. */
    protected int getDecorationType() {
        return 0;
    }

    protected float getDecorationSize() {
        return 0;
    }

    /** The grid's columns for this screen's width and orientation. */
    int getSpanCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        int maxSpans = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        int columns = getLayoutColumns();
        if (getLayoutMinSpanSize() > 0) {
            int fit = (int) (widthDp / getLayoutMinSpanSize());
            if (fit > columns && fit >= getLayoutMinSpans())
                columns = Math.min(fit, maxSpans);
        }
        if (getLayoutMaxSpanSize() > 0)
            columns = Math.max(columns, Math.min(maxSpans, (int) Math.ceil(widthDp / getLayoutMaxSpanSize())));
        return Math.max(columns, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        if (getLayoutStyle() == 1) {
            final int columns = getSpanCount();
            GridLayoutManager grid = new GridLayoutManager(this, columns);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getLayoutMatchNaturalSpanSize() ? 1 : columns;
                }
            });
            recycler.setLayoutManager(grid);
        } else {
            recycler.setLayoutManager(new LinearLayoutManager(this));
        }
        if (getDecorationType() == 1) {
            final int space = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density / 2);
            recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(space, space, space, space);
                }
            });
        }
        adapter = createAdapter();
        recycler.setAdapter(adapter);
    }

    public void swapCursor(Cursor cursor) {
        ((FeedAdapter) adapter).swapCursor(cursor);
    }
}
