// The union request layer's own forwarding callback (V3 postSync): passes the code, the data, the
// message and both error codes on to the caller's callback (which may be null).
package com.nd.union.request;

import com.nd.union.UnionCallback;

class SyncPostCallback extends UnionCallback<String> {
    private final UnionCallback<String> target;

    SyncPostCallback(UnionCallback<String> resultCallback) {
        target = resultCallback;
    }

    @Override
    public void callback(int code, String data) {
        if (target != null) {
            target.setErrorCode(getResultCode(), getUnionErrorCode());
            target.setMessage(getMessage());
            target.callback(code, data);
        }
    }
}
