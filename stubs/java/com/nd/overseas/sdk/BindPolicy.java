// Stand-in for the vendor account SDK's bind prompt policy.
package com.nd.overseas.sdk;

public enum BindPolicy {
    NONE, ALERT
}
