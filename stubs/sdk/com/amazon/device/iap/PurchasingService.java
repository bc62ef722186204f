/*
 * Stand-in for Amazon's in-app purchasing SDK, which these machines cannot reach. It is a store
 * that takes no payment: a purchase fails unless a test has marked its SKU paid itself. Every
 * answer goes at once to the registered listener.
 */
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;

    /** SKU to price text of the products the store lists; filled by tests. */
    public static final Map<String, String> catalogue = new HashMap<String, String>();
    /** SKUs a test has marked paid; nothing else ever marks one. */
    public static final Set<String> paid = new HashSet<String>();
    /** Receipt ids the app reported fulfilled. */
    public static final List<String> fulfilled = new ArrayList<String>();

    private static final UserData USER = new UserData("localUser", "US");
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, USER));
    }

    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<String, Product>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                products.put(sku, new Product(catalogue.get(sku)));
            } else {
                unavailable.add(sku);
            }
        }
        listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
    }

    public static void purchase(String sku) {
        if (paid.contains(sku)) {
            listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt(sku), USER));
        } else {
            listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, USER));
        }
    }

    /** Every paid SKU's receipt, on one page. */
    public static void getPurchaseUpdates(boolean reset) {
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (String sku : paid) {
            receipts.add(new Receipt(sku));
        }
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, USER));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        fulfilled.add(receiptId);
    }
}
