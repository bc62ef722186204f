/* Stand-in for Amazon's in-app purchasing SDK, which these machines cannot reach. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receipt of a paid SKU; its id is made from the SKU.
 */
public final class Receipt {
    private final String sku;

    public Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getReceiptId() {
        return "receipt-" + sku;
    }

    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("receiptId", getReceiptId()).put("sku", sku);
    }
}
