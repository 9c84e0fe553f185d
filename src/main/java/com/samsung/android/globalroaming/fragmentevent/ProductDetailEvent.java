/*
 * Fragment event whose target index is always 5. It carries a product id and a product country
 * string, both stored as given.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class ProductDetailEvent extends FragmentBaseEvent {

    private String productId;
    private String productCountry;

    public ProductDetailEvent(String productId, String productCountry) {
        super(5);
        this.productId = productId;
        this.productCountry = productCountry;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductCountry() {
        return productCountry;
    }
}
