/* Stand-in for Amazon's in-app purchasing SDK, which these machines cannot reach. */
package com.amazon.device.iap.model;

/**
 * Unlike the Amazon SDK's response, this one has no request id.
 */
public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestStatus status;
    private final Receipt receipt;
    private final UserData userData;

    public PurchaseResponse(RequestStatus status, Receipt receipt, UserData userData) {
        this.status = status;
        this.receipt = receipt;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public UserData getUserData() {
        return userData;
    }
}
