/*
 * FeedAdapter calls this through ItemBindingUtils for each cell it binds. The cursor must already
 * sit on the wanted row.
 */
package com.mivorio.dev676892.app969442;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Shows the item's title and photo (thumb, else media_link), the placeholder until it loads. */
public class DefaultItemBindingUtils implements ItemBindingUtils {

    @Override
    public void bind(View cell, Cursor row, int placeholderResId) {
        ((TextView) cell.findViewById(R.id.title)).setText(row.getString(row.getColumnIndexOrThrow("title")));
        ImageView photo = (ImageView) cell.findViewById(R.id.photo);
        // The placeholder is set first because a recycled cell still shows the photo of the item
        // it held before.
        photo.setImageResource(placeholderResId);
        String url = row.getString(row.getColumnIndexOrThrow("thumb"));
        if (url == null || url.equals(""))
            url = row.getString(row.getColumnIndexOrThrow("media_link"));
        // With no address the tag is cleared. A load still running for this view's earlier item
        // then finds a different tag and does not show its photo.
        if (url == null || url.equals(""))
            photo.setTag(null);
        else
            PhotoLoader.load(photo, url);
    }
}
