/* Stand-in for Amazon's in-app purchasing SDK, which these machines cannot reach. */
package com.amazon.device.iap.model;

import java.util.List;

/**
 * One page of receipts; the stand-in always answers on a single page.
 */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus status;
    private final List<Receipt> receipts;
    private final UserData userData;

    public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts, UserData userData) {
        this.status = status;
        this.receipts = receipts;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public UserData getUserData() {
        return userData;
    }

    public boolean hasMore() {
        return false;
    }
}
