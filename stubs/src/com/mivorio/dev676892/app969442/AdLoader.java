/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the ad layout
 * empty. Only the calls that the screens make are declared.
 */
package com.mivorio.dev676892.app969442;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig config, boolean suppressAdmob) {
    }

    public static void loadAds(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAds(Activity activity, LinearLayout adLayout, int adType, boolean suppressAdmob) {
    }
}
