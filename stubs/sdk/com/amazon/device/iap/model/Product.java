/* Stand-in for Amazon's in-app purchasing SDK, which these machines cannot reach. */
package com.amazon.device.iap.model;

public final class Product {
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
