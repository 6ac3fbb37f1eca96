/*
 * Builds the launcher list from the activity_000_classes array. Each entry is a class simple name,
 * and its title comes from the string resource named after the entry plus _activity_title. Tapping
 * row i loads class i of the same array from this package and starts it through
 * FeedHelper.createIntent. Titles share their indexes with the classes, so a list position maps
 * straight to its class.
 */
package com.mivorio.dev676892.app969442;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the screens of activity_000_classes by their titles and opens the one picked. */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        String[] titles = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            // Every listed class needs this string resource, because getIdentifier returns 0 for a
            // missing one and getString(0) throws.
            titles[i] = getString(getResources().getIdentifier(classes[i] + "_activity_title", "string", getPackageName()));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Class<?> screen = Class.forName(getPackageName() + "." + classes[position]);
                    startActivity(FeedHelper.createIntent(StartActivity.this, screen));
                } catch (ClassNotFoundException e) {
                    // A listed name that has no class crashes the tap instead of doing nothing.
                    throw new IllegalStateException(e);
                }
            }
        });
        setContentView(list);
    }
}
