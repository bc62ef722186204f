/*
 * Forms the base for store-specific billing back ends: subclasses talk to a store and report
 * results through the protected invoke methods. Each invoke method queues its event on the
 * GLSurfaceView's rendering thread, where the static helpers forward it to ZBillingJni. Products
 * are registered under an app-side id that maps to a description holding the store's market id,
 * and the lookup helpers translate between the two ids in both directions. Every invoke method
 * dereferences the view given to the constructor. The available flag is left for subclasses to
 * set.
 */
package com.zaldelix.zframework.billing;

import jni.billing.ZBillingJni;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.HashMap;
import java.util.Map;

public abstract class ZBillingManager {
	/**
	 * Simple class for product description.
	 * Billing managers may subclass it to add extra parameters
	 */
	public static class ProductDescription {
		/**
		 * Identifier the store knows the product by; the key in the products map is the app's own
		 * id.
		 */
		public String marketid;

		public ProductDescription(String marketid) {
			this.marketid = marketid;
		}
	}

	/**
	 * Useful subclass to hardcode all the info.
	 */
	public static class HardcodeProductDescription extends ProductDescription {
		/**
		 * Stored exactly as given. The Amazon manager reports amount, priceValue and currencyCode
		 * from here, but takes the localized price from the store response.
		 */
		public String price;
		public int amount;
		public String currencyCode;
		public String priceValue;

		public HardcodeProductDescription(String marketid,
								   String price,
								   int amount,
								   String priceValue,
								   String currencyCode) {
			super(marketid);
			this.price = price;
			this.amount = amount;
			this.priceValue = priceValue;
			this.currencyCode = currencyCode;
		}
	}

	/**
	 * Carries every callback through queueEvent, so it must be non-null before any invoke method
	 * runs.
	 */
	protected GLSurfaceView view = null;
	protected Activity activity = null;
	/**
	 * Keyed by app product id; a second addProduct with the same id replaces the earlier
	 * description.
	 */
	protected HashMap<String, ProductDescription> products = null;
	/**
	 * Stays false until a subclass sets it, typically after product data has loaded.
	 */
	protected boolean available = false;

	// Callbacks into ZBillingJni
	protected static void productDataReceived(String productid, String localizedprice, int amount, String priceValue, String currencycode){
		ZBillingJni.productDataReceived(productid, localizedprice, amount, priceValue, currencycode);
	}
	protected static void productDataRequestCompleted() {
		ZBillingJni.productDataRequestCompleted();
	}
	protected static void productDataRequestError(String error) {
		ZBillingJni.productDataRequestError(error);
	}
	protected static void purchaseCanceled(String productId) {
		ZBillingJni.purchaseCanceled(productId);
	}
	protected static void purchaseRequestError(String productId, String error) {
		ZBillingJni.purchaseRequestError(productId, error);
	}
	protected static void purchased(String productId) {
		ZBillingJni.purchased(productId);
	}
	protected static void transactionReceiptArrived(String verificationData) {
		ZBillingJni.transactionReceiptArrived(verificationData);
	}
	protected static void restoreRequestCompleted() {
		ZBillingJni.restoreRequestCompleted();
	}
	protected static void restoreRequestError(String error) {
		ZBillingJni.restoreRequestError(error);
	}

	// Queue the callbacks on the GL thread
	protected void invokeProductDataReceived(final String productid, final String localizedprice, final int amount, final String priceValue, final String currencycode){
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.productDataReceived(productid, localizedprice, amount, priceValue, currencycode);
			}
		});
	}
	protected void invokeProductDataRequestCompleted() {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.productDataRequestCompleted();
			}
		});
	}
	protected void invokeProductDataRequestError(final String error) {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.productDataRequestError(error);
			}
		});
	}
	protected void invokePurchaseCanceled(final String productid) {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.purchaseCanceled(productid);
			}
		});
	}
	protected void invokePurchaseRequestError(final String productid, final String error) {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.purchaseRequestError(productid, error);
			}
		});
	}
	protected void invokePurchased(final String productid) {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.purchased(productid);
			}
		});
	}
	/**
	 * The receipt is delivered first, inside the same runnable, so the native side already holds
	 * the verification data when purchased arrives for that product.
	 */
	protected void invokePurchased(final String productid, final String verificationData) {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.transactionReceiptArrived(verificationData);
				ZBillingManager.purchased(productid);
			}
		});
	}
	protected void invokeRestoreRequestCompleted() {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.restoreRequestCompleted();
			}
		});
	}
	protected void invokeRestoreRequestError(final String error) {
		view.queueEvent(new Runnable() {
			public void run() {
				ZBillingManager.restoreRequestError(error);
			}
		});
	}

	public boolean isAvailable() {
		return available;
	}

	public ZBillingManager(Activity activity, GLSurfaceView view) {
		this.activity = activity;
		this.view = view;
		this.products = new HashMap<String, ZBillingManager.ProductDescription>();
	}

	public abstract void requestProductsData();
	public abstract void purchase(String productId);
	/**
	 * By default the payload is dropped and the single-argument purchase handles the request.
	 */
	public void purchase(String productId, String payload) {
		purchase(productId);
	}
	public abstract void restorePurchases();
	/**
	 * Subclasses override this to return true when purchases should be restored at launch.
	 */
	public boolean isRestoreOnLaunchRequired() {
		return false;
	};
	public abstract boolean showProcessingOnPurchase();
	public abstract boolean showProcessingOnProductsRequest();

	public void addProduct(String productId, ZBillingManager.ProductDescription productDesc) {
		products.put(productId, productDesc);
	}

	/**
	 * Linear scan that returns the first key whose description has this market id, or "" when none
	 * matches. For example, with {"gems" -> "com.x.gems"}, "com.x.gems" gives "gems" and "other"
	 * gives "". Throws if marketId is null.
	 */
	protected String getProductIdByMarketId(String marketId) {
		String id = "";

		for (Map.Entry<String, ProductDescription> entry : products.entrySet()) {
			if (marketId.equals(entry.getValue().marketid)) {
				id = entry.getKey();
				break;
			}
		}

		return id;
	}
	/**
	 * The productId must already be registered; otherwise get returns null and the field access
	 * throws.
	 */
	protected String getProductMarketId(String productId) {
		return products.get(productId).marketid;
	}
	protected boolean hasProduct(String productId) {
		return products.containsKey(productId);
	}
}
