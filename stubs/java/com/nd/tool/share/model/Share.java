// Stand-in for the vendor share SDK's share targets: each names the package of the app it shares to.
package com.nd.tool.share.model;

public enum Share {
    FACEBOOK("com.facebook.katana"),
    WHATSAPP("com.whatsapp");

    private final String packageName;

    Share(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
