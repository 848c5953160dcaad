package com.moengage.core;

/**
 * What the app configures before a push arrives. -1 leaves the colour or an icon unset.
 */
public class SdkConfig {

    private static final SdkConfig config = new SdkConfig();

    public final PushConfig pushConfig = new PushConfig();

    public static SdkConfig getConfig() {
        return config;
    }

    public static class PushConfig {
        public String tone;
        public boolean shouldShowMultiplePushInDrawer;
        public int notificationColor = -1;
        public int smallIcon = -1;
        public int largeIcon = -1;
        public boolean isLargeIconOptedOut;
    }
}
