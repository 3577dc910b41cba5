// Stand-in for Play Asset Delivery's location of an installed pack (the library is not served here).
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    AssetPackLocation() {
    }
}
