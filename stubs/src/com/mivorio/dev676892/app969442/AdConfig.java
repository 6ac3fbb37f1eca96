/*
 * Stand-in for the ad service's settings (the service is not rebuilt): the configuration and ad
 * type that the screens hand to AdLoader.
 */
package com.mivorio.dev676892.app969442;

public class AdConfig {

    public static final AdConfig DEFAULT = new AdConfig();

    public static class AdType {
        public static final int BANNER_ID = 1;
    }
}
