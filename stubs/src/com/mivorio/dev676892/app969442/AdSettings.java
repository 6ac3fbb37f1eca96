/*
 * Stand-in for the ad service's settings (the service is not rebuilt): the screens name the
 * configuration as AdSettings.AdConfig, and as AdConfig alone.
 */
package com.mivorio.dev676892.app969442;

public final class AdSettings {

    private AdSettings() {
    }

    public static class AdConfig extends com.mivorio.dev676892.app969442.AdConfig {
    }
}
