/* Stand-in for the Facebook SDK 3, which these machines cannot reach. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
