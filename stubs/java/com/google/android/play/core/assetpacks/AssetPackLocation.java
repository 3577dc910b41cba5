// Stand-in for Play Asset Delivery's location of an installed pack (the library is not served here).
package com.google.android.play.core.assetpacks;

import java.io.File;

public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    /** Folder of the installed pack. */
    public String path() {
        return path;
    }

    /** Folder of the pack's assets. */
    public String assetsPath() {
        return path + File.separator + "assets";
    }
}
