// Stand-in for the vendor account SDK's store product detail.
package com.nd.overseas.sdk;

public class NdProductDetail {
    private String productId, title, description, price, priceCurrencyCode, type;

    public void setProductId(String v) { productId = v; }
    public void setTitle(String v) { title = v; }
    public void setDescription(String v) { description = v; }
    public void setPrice(String v) { price = v; }
    public void setPriceCurrencyCode(String v) { priceCurrencyCode = v; }
    public void setType(String v) { type = v; }
    public String getProductId() { return productId; }
}
