// Stand-in for the vendor account SDK's analytics mirror listener (eventJson is a JSON object).
package com.nd.overseas.sdk;

public interface OnAnalyticsEventListener {
    void onAnalyticsEvent(String eventType, String eventJson);
}
