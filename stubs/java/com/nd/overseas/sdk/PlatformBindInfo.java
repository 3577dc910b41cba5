// Stand-in for the vendor account SDK's third-party binding entry (platform code, third id, name).
package com.nd.overseas.sdk;

public class PlatformBindInfo {
    private final int thirdType;
    private final String thirdId;
    private final String thirdAccount;

    public PlatformBindInfo(int thirdType, String thirdId, String thirdAccount) {
        this.thirdType = thirdType;
        this.thirdId = thirdId;
        this.thirdAccount = thirdAccount;
    }

    public int getThirdType() {
        return thirdType;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdAccount() {
        return thirdAccount;
    }
}
