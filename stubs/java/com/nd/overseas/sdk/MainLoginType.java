// Stand-in for the vendor account SDK's main login type; the order is the ordinal games send.
package com.nd.overseas.sdk;

public enum MainLoginType {
    ACCOUNT, THIRD_LOGIN
}
