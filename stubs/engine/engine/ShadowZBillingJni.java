/* Stand-in for the game engine (libthieves): records each native call in Engine. */
package engine;

import jni.billing.ZBillingJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZBillingJni.class)
public class ShadowZBillingJni {
    @Implementation
    protected static void productDataReceived(String productid, String localizedprice, int amount, String priceValue, String currencycode) {
        Engine.record("productDataReceived", productid, localizedprice, amount, priceValue, currencycode);
    }

    @Implementation
    protected static void productDataRequestCompleted() {
        Engine.record("productDataRequestCompleted");
    }

    @Implementation
    protected static void productDataRequestError(String error) {
        Engine.record("productDataRequestError", error);
    }

    @Implementation
    protected static void purchaseCanceled(String productId) {
        Engine.record("purchaseCanceled", productId);
    }

    @Implementation
    protected static void purchaseRequestError(String productId, String error) {
        Engine.record("purchaseRequestError", productId, error);
    }

    @Implementation
    protected static void purchased(String productId) {
        Engine.record("purchased", productId);
    }

    @Implementation
    protected static void transactionReceiptArrived(String verificationData) {
        Engine.record("transactionReceiptArrived", verificationData);
    }

    @Implementation
    protected static void restoreRequestCompleted() {
        Engine.record("restoreRequestCompleted");
    }

    @Implementation
    protected static void restoreRequestError(String error) {
        Engine.record("restoreRequestError", error);
    }
}
