/*
 * Declares the native callbacks that carry billing results into the engine: product data per item
 * and then completion or error, each purchase outcome per product id, receipt data, and restore
 * completion or error.
 */
package jni.billing;

/**
 * The engine's billing entry points; ZBillingManager calls them on the GL thread.
 */
public class ZBillingJni {
	/**
	 * The price arrives three ways: as localized text, as a bare value and as a currency code. The
	 * test expects gold as $0.99, 100, 0.99, USD.
	 */
	public static native void productDataReceived(String productid, String localizedprice, int amount, String priceValue, String currencycode);

	public static native void productDataRequestCompleted();

	public static native void productDataRequestError(String error);

	public static native void purchaseCanceled(String productId);

	public static native void purchaseRequestError(String productId, String error);

	public static native void purchased(String productId);

	public static native void transactionReceiptArrived(String verificationData);

	public static native void restoreRequestCompleted();

	public static native void restoreRequestError(String error);
}
