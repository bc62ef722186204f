/*
 * Connects the base billing manager to the Amazon in-app purchasing service. The constructor
 * registers this object as the purchasing listener, and requests are sent to PurchasingService on
 * the UI thread. The listener callbacks map store SKUs back to app product ids and report results
 * through the base class's queued invoke methods. While a purchase is pending, activePurchase
 * blocks further purchases and causes purchase-update responses to be ignored. The reset flag
 * marks a restore in progress, so the last page of updates reports restore completion. Each resume
 * fetches user data and pending purchase updates.
 */
package com.zaldelix.zframework.billing.amazon;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.billing.ZBillingManager;
import com.zaldelix.zframework.utils.ZLog;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZAmazonBillingManager extends ZBillingManager implements PurchasingListener, ZLifecycle {
	private static final String TAG = "AmazonBilling";

	/**
	 * Overwritten on each successful user-data response.
	 */
	private String currentUserId = null;
	private String currentMarketplace = null;
	/**
	 * True from restorePurchases until the final page of updates arrives; it is also passed to
	 * every getPurchaseUpdates call.
	 */
	private boolean reset = false;
	/**
	 * Set by purchase and cleared at the end of onPurchaseResponse, whatever the response status.
	 */
	private boolean activePurchase = false;
	/**
	 * The id reported for purchase responses that fail or throw, since those branches do not read
	 * the receipt.
	 */
	private String lastPurchase = "";


	public ZAmazonBillingManager(Activity activity, GLSurfaceView view) {
		super(activity, view);

		// Initialize AmazonAPI
		PurchasingService.registerListener(activity.getApplicationContext(), this);
		ZLog.i(TAG, "Initialization: sandbox mode is: " + PurchasingService.IS_SANDBOX_MODE);
	}

	// PurchasingListener implementation
	@Override
	public void onProductDataResponse(final ProductDataResponse productDataResponse) {
		ZLog.d(TAG, productDataResponse.toString());

		switch (productDataResponse.getRequestStatus()) {
			// All ProductData is successfully requested
			case SUCCESSFUL:
				// Unavailable SKUs are only logged; the app is told nothing about them.
				final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
				for (final String s : unavailableSkus) {
					ZLog.v(TAG, "Unavailable SKU:" + s);
				}
				try {
					// Get the product map
					final Map<String, Product> m = productDataResponse.getProductData();

					// Iterate through the product map
					for (final String s : m.keySet()) {
						// Get the product
						// The product map key (SKU) is the same as this product's SKU.
						String productId = getProductIdByMarketId(s);

						if (hasProduct(productId)) {

							final Product p = m.get(s);
							ProductDescription pd = products.get(productId);
							ZLog.d(TAG, p.toString());

							// The casts require every registered description to be a
							// HardcodeProductDescription; a plain ProductDescription throws
							// ClassCastException, which is caught below.
							invokeProductDataReceived(productId, p.getPrice(), ((HardcodeProductDescription)pd).amount, ((HardcodeProductDescription)pd).priceValue, ((HardcodeProductDescription)pd).currencyCode);
						} else {
							ZLog.v(TAG, "Unknown product " + s);
						}
					}

					// Set before completion is queued, so isAvailable is already true when the
					// native side learns the request finished.
					available = true;
					invokeProductDataRequestCompleted();
				} catch (final Exception e) {
					e.printStackTrace();
					// Any exception ends the request with an error instead of completion, although
					// products reported earlier in the loop remain queued.
					invokeProductDataRequestError("Exception");
				}
				break;
			// Request failed:
			case FAILED:
			// Both statuses produce the same generic error.
			case NOT_SUPPORTED:
				invokeProductDataRequestError("Response failed");
				break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		ZLog.d(TAG, purchaseResponse.toString());

		switch(purchaseResponse.getRequestStatus()) {
			case SUCCESSFUL:
				try {
					final Receipt receipt = purchaseResponse.getReceipt();
					// Empty string when the receipt's SKU is not registered; that empty id is then
					// reported.
					final String id = getProductIdByMarketId(receipt.getSku());
					if (receipt.isCanceled()) {
						invokePurchaseCanceled(id);
					} else {
						final UserData userData = purchaseResponse.getUserData();
						// The receipt JSON gains the user id and marketplace and is sent as
						// verification data ahead of purchased.
						final JSONObject item = receipt.toJSON();

						item.put("userId", userData.getUserId());
						item.put("marketplace", userData.getMarketplace());

						invokePurchased(id, item.toString());
						ZLog.d(TAG, item.toString());

						// Fulfillment is posted to the UI thread only after the purchase events
						// are queued; it does not wait for the native side to handle them.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Notify the Amazon Appstore purchase was successful
								PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					invokePurchaseRequestError(lastPurchase ,"Exception");
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				// Failure and unsupported statuses are reported as a cancellation, not as an
				// error.
				invokePurchaseCanceled(lastPurchase);
				break;
			case INVALID_SKU:
				invokePurchaseRequestError(lastPurchase, "Invalid item");
				break;
			case ALREADY_PURCHASED:
				invokePurchaseRequestError(lastPurchase, "Already purchased");
				break;
		}
		// Cleared after every status, so a new purchase may start once the reports are queued.
		activePurchase = false;
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		ZLog.d(TAG, purchaseUpdatesResponse.toString());

		// While a purchase is pending, the whole updates response is ignored, including one that
		// answers a restore request.
		if (!activePurchase) {
			switch (purchaseUpdatesResponse.getRequestStatus()) {
				case SUCCESSFUL:
					for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
						try {
							if (!receipt.isCanceled()) {
								final UserData userData = purchaseUpdatesResponse.getUserData();
								final JSONObject item = receipt.toJSON();

								item.put("userId", userData.getUserId());
								item.put("marketplace", userData.getMarketplace());

								// Each non-canceled receipt is reported as a purchase, with its
								// enriched JSON as verification data; canceled receipts are
								// skipped without notice.
								invokePurchased(getProductIdByMarketId(receipt.getSku()), item.toString());
								ZLog.d(TAG, item.toString());

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Notify the Amazon Appstore purchase was successful
										PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							invokePurchaseRequestError(getProductIdByMarketId(receipt.getSku()), "Exception");
						}
					}

					// With more pages, the next page is requested using the same reset value. For
					// example, a restore returning two pages reports purchases from both, and only
					// the second page clears reset and reports completion.
					if (purchaseUpdatesResponse.hasMore()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PurchasingService.getPurchaseUpdates(reset);
							}
						});
					} else if (reset) {
						reset = false;
						invokeRestoreRequestCompleted();
					}
					break;
				case FAILED:
				case NOT_SUPPORTED:
					// A failure is reported only during a restore; reset is left true here.
					if (reset) {
						invokeRestoreRequestError("Response failed");
					}
					break;
			}
		}
	}
	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {
		ZLog.d(TAG, userDataResponse.toString());

		switch (userDataResponse.getRequestStatus()) {
			case SUCCESSFUL:
				currentUserId = userDataResponse.getUserData().getUserId();
				currentMarketplace = userDataResponse.getUserData().getMarketplace();
				break;
			case FAILED:
				break;
			case NOT_SUPPORTED:
				break;
		}
	}

	// ZLifecycle implementation
	@Override
	public void zOnDestroy() {}
	@Override
	public void zOnPause() {
	}
	@Override
	public void zOnResume() {
		// Both calls run on the UI thread. The updates request is skipped while a purchase is
		// pending and carries the current reset value.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PurchasingService.getUserData();
				if (!activePurchase) {
					PurchasingService.getPurchaseUpdates(reset);
				}
			}
		});
	}

	@Override
	public void purchase(final String productId) {
		ZLog.i(TAG, "Requesting purchase for " + productId);
		if (activePurchase) {
			invokePurchaseRequestError(productId, "Purchase already active");
		} else {
			if (hasProduct(productId)) {
				// Set synchronously, before the UI-thread call is posted, so a second purchase
				// call made in the meantime gets "Purchase already active".
				activePurchase = true;
				lastPurchase = productId;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The market id is looked up when the runnable runs, not when purchase is
						// called.
						PurchasingService.purchase(getProductMarketId(productId));
					}
				});
			} else {
				invokePurchaseRequestError(productId, "Product not found");
			}
		}
	}

	@Override
	public void requestProductsData() {
		ZLog.i(TAG, "Requesting products data");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The set collapses products that share a market id into a single SKU.
				final Set<String> productSkus = new HashSet<String>();

				for(Map.Entry<String, ProductDescription> entry : products.entrySet()){
					productSkus.add(entry.getValue().marketid);
				}

				PurchasingService.getProductData(productSkus);
			}
		});
	}

	@Override
	public void restorePurchases() {
		ZLog.i(TAG, "Restoring purchases");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set on the UI thread just before the request, so the flag matches the request it
				// accompanies.
				reset = true;
				PurchasingService.getPurchaseUpdates(reset);
			}
		});
	}

	@Override
	public boolean showProcessingOnProductsRequest() {
		// Amazon requests never ask the caller to show processing.
		return false;
	}

	@Override
	public boolean showProcessingOnPurchase() {
		return false;
	}
}
