/*
 * Checks that the start screen lists one entry per name in the activity_000_classes array and
 * opens the picked screen. It also checks that the up button on Custompage866035 returns to the
 * start screen.
 */
package com.mivorio.dev676892.app969442;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void listsEveryScreenByTitleAndOpensThePickedOne() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // The list is taken as the first child of the content view.
        ListView list = (ListView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        String[] classes = start.getResources().getStringArray(R.array.activity_000_classes);
        assertEquals(classes.length, list.getAdapter().getCount());
        // The custom page is the last name in the array. The adapter shows its title string rather
        // than the class name.
        int custom = classes.length - 1;
        assertEquals("Custompage866035", classes[custom]);
        assertEquals(start.getString(R.string.Custompage866035_activity_title), list.getAdapter().getItem(custom));

        // Position and id are both the custom index, as a tap on that row would pass them.
        list.performItemClick(null, custom, custom);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Custompage866035.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void upOnAListedScreenReturnsToTheStart() {
        Custompage866035 page = Robolectric.setupActivity(Custompage866035.class);
        assertTrue((page.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A menu item with android.R.id.home stands for a tap on the action bar's up arrow.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(page.onOptionsItemSelected(home));
        Intent up = shadowOf(page).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP makes up return to the existing start screen instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
