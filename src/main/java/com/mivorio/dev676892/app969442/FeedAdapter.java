/*
 * Drives a RecyclerView from a cursor of items, and the hosting MivorioRecyclerActivity supplies
 * the ItemBindingUtils that fills each cell. swapCursor replaces the data and refreshes every
 * cell. Each bind, click and long press first moves the shared cursor to the cell's position, so
 * the binder or listener reads that row. Each cell's photo height is fixed when the cell is
 * created, from the parent's width, the grid's column count and the aspect ratio.
 */
package com.mivorio.dev676892.app969442;

import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The cells of a feed list over the items cursor: a tap opens an item, a long press shares it. */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.CellHolder> {

    public interface ItemClickListener {
        void onItemClick(Cursor data, int position);
    }

    public interface ItemShareListener {
        void onItemShare(Cursor data, int position);
    }

    static final class CellHolder extends RecyclerView.ViewHolder {
        CellHolder(View cell) {
            super(cell);
        }
    }

    /**
     * The adapter asks the activity for its binder on every bind rather than keeping one of its
     * own.
     */
    private final MivorioRecyclerActivity activity;
    private final ItemClickListener clickListener;
    private final ItemShareListener shareListener;
    private final int cellLayout;
    private final int placeholderResId;
    private final float aspectRatio;
    private Cursor cursor;

    /** aspectRatio is width:height, such as "16:9". */
    public FeedAdapter(MivorioRecyclerActivity activity, ItemClickListener clickListener, ItemShareListener shareListener,
                       int cellLayout, int placeholderResId, String aspectRatio) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.shareListener = shareListener;
        this.cellLayout = cellLayout;
        this.placeholderResId = placeholderResId;
        String[] sides = aspectRatio.split(":");
        // For "16:9" this is 16 / 9 ≈ 1.78. Text without a colon throws here, because sides has no
        // second element.
        this.aspectRatio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(cellLayout, parent, false);
        RecyclerView.LayoutManager layout = ((RecyclerView) parent).getLayoutManager();
        int columns = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).getSpanCount() : 1;
        // The width is divided by the column count as integers, then by the ratio as a float. A
        // 1080 px parent with 2 columns at 16:9 gives 540 / 1.78 = 303.75, so the photo is 304 px
        // high. A parent not yet laid out has width 0 and gives 0.
        cell.findViewById(R.id.photo).getLayoutParams().height = Math.round(parent.getWidth() / columns / aspectRatio);
        final CellHolder holder = new CellHolder(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured here, because the holder
                // is reused for other rows.
                int position = holder.getAdapterPosition();
                cursor.moveToPosition(position);
                clickListener.onItemClick(cursor, position);
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                cursor.moveToPosition(position);
                shareListener.onItemShare(cursor, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        // The binder reads whatever row the cursor sits on, so the cursor must be moved first.
        cursor.moveToPosition(position);
        activity.getItemBindingUtils().bind(holder.itemView, cursor, placeholderResId);
    }
}
