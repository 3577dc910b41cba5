// Stand-in for the vendor union SDK's dialog manager. The request layer only hides the SDK's
// loading dialog; this game never shows one, so there is nothing to close.
package com.nd.union.mvp.manager;

import com.nd.union.util.LogUtils;

public class DialogManager {
    public static void hideLoadingDialog() {
        LogUtils.d("hideLoadingDialog");
    }
}
