// Stand-in for the vendor union SDK's payment request model.
package com.nd.union.model;

public class UnionPayInfo {
    public String productName;
    public String description;
    public String extra;
    public String region;
    public String currency;
    public String productId;
    public int price;
    public int count;
    public long amount;
    public String roleId;
    public String serverId;
    public String orderId;
    public String productList;
    public String zoneId;
}
