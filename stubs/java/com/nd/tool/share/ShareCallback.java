// Stand-in for the vendor share SDK's result callback.
package com.nd.tool.share;

public interface ShareCallback {
    void onSuccess();

    void onError(int errorCode);

    void onCancel();

    void onTerminate();
}
