// The union request layer's forwarding callback for GET requests (getSync).
package com.nd.union.request;

import com.nd.union.UnionCallback;

class UnionResponseCallback extends SyncPostCallback {
    UnionResponseCallback(UnionCallback<String> callback) {
        super(callback);
    }
}
