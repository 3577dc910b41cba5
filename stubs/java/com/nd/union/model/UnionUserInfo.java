// Stand-in for the vendor union SDK's logged-in account model.
package com.nd.union.model;

public class UnionUserInfo {
    public String accountId;
    public String userName;
    public String token;
    public String thirdToken;
    public String refreshToken;
    public String expireIn;
    public long tokenTime;
    public String extra;
    public String userFrom;
    public int platform;
}
