// Stand-in for the vendor account SDK's pay result listener.
package com.nd.overseas.sdk;

public interface OnPayNotifyListener {
    void onFail(String msg);

    void onSuccess(String msg);
}
