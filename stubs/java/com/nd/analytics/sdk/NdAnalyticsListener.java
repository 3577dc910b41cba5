// Stand-in for the analytics SDK's init result listener.
package com.nd.analytics.sdk;

public interface NdAnalyticsListener {

    /** result: the new session id, or null when init had already been done */
    void onSuccess(Object result);

    void onFailure(int code, String msg);
}
