// Stand-in for the vendor account SDK's third-party login module entry (platform, icon, label).
package com.nd.overseas.third.login.entity;

public class ThirdLoginInfo {
    private final Platform platform;
    private final int iconRes;
    private final String label;

    public ThirdLoginInfo(Platform platform, int iconRes, String label) {
        this.platform = platform;
        this.iconRes = iconRes;
        this.label = label;
    }

    public Platform getPlatform() {
        return platform;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return platform == null ? "" : platform.name().toLowerCase();
    }
}
