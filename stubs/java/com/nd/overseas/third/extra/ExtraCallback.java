// Stand-in for the vendor account SDK's third-party extra action result.
package com.nd.overseas.third.extra;

public interface ExtraCallback {
    void onResult(int code, String result);
}
