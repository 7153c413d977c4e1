package com.ixsafen.twitterplugin;

public final class R {
    public static final class style {
        public static final int UnityThemeSelector = 0x7f0a002b;
    }

    public static final class string {
        public static final int app_name = 0x7f070058;
    }

    public static final class drawable {
        public static final int app_icon = 0x7f02004b;
        public static final int unity_static_splash = 0x7f02010e;
    }
}
