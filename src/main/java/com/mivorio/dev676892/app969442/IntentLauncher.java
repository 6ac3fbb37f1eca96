/*
 * Starts the given intent from the activity; an ActivityNotFoundException from startActivity
 * reaches the caller.
 */
package com.mivorio.dev676892.app969442;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
