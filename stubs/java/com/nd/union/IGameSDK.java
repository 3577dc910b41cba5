// Stand-in for the vendor union SDK's per-channel SDK type; the request layer only passes it on.
package com.nd.union;

public interface IGameSDK {
}
