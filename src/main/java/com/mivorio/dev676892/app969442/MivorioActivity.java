package com.mivorio.dev676892.app969442;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of every screen: content view, toolbar, Up, theme and window colour, and the screen view
 * log that stands in for the analytics service.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Tells whether the start screen lists an activity, so that Up can return there. */
    public static class ParentChecker {
        public boolean isReachable(MivorioActivity activity, String style) {
            String name = activity.getClass().getSimpleName();
            for (String parent : activity.getParentClassNamesArray()) {
                if (name.equals(parent))
                    return true;
            }
            return false;
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** Whether the screen takes the app's window colour; the detail screens keep their theme's. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public abstract String[] getParentClassNamesArray();

    /** Called by the ad service for ads that could not load at creation. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("ThemeResourceId"))
            setTheme(intent.getIntExtra("ThemeResourceId", 0));
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            if (isDetailActivity() || isParentReachable())
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getHandleCustomWindowColor()) {
            int color = FeedHelper.getWindowColor(this);
            if (color != -1)
                getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
        Log.i("Analytics", "screen view: " + getActivityTitleForAnalytics() + " (" + getActivityTypeForAnalytics() + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            startActivity(FeedHelper.createIntent(this, StartActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    protected void setToolbarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
        else
            setTitle(title);
    }
}
