/* Stand-in for Amazon's in-app purchasing SDK, which these machines cannot reach. */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
