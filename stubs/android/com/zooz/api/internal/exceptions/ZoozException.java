/*
 * Stand-in for the payment SDK's checked exception (billing; the SDK is not served).
 */
package com.zooz.api.internal.exceptions;

public class ZoozException extends Exception {

    private final String errorDescription;

    public ZoozException(String errorDescription) {
        super(errorDescription);
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
