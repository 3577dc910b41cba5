// The union request layer's forwarding callback for raw JSON posts (postHttpJSON).
package com.nd.union.request;

import com.nd.union.UnionCallback;

class JsonPostCallback extends SyncPostCallback {
    JsonPostCallback(UnionCallback<String> requestCallback) {
        super(requestCallback);
    }
}
