package com.mivorio.dev676892.app969442;

import android.database.Cursor;
import android.view.View;

/** Binds a row of the items cursor into a cell of the feed list. */
public interface ItemBindingUtils {

    void bind(View cell, Cursor row, int placeholderResId);
}
