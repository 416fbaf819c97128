/*
 * Stand-in for the payment SDK's response object (billing; the SDK is not served).
 */
package com.zooz.common.client.ecomm.beans.responses;

public class ZoozResponseObject {

    private final String errorDescription;

    public ZoozResponseObject(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
