// Stand-in for the vendor union SDK's created-order model.
package com.nd.union.model;

public class UnionOrderInfo {
    public String orderId;
    public String productGear;
}
