// Stand-in for Play Asset Delivery's pack state listener (the library is not served here).
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
