/*
 * Stand-in for the payment SDK's server answer (billing; the SDK is not served).
 * Status 0 means accepted; any other status carries an error description.
 */
package com.zooz.common.client.ecomm.beans.server.response;

import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;

public class ZoozServerResponse<T extends ZoozResponseObject> {

    private final int responseStatus;
    private final T responseObject;

    public ZoozServerResponse(int responseStatus, T responseObject) {
        this.responseStatus = responseStatus;
        this.responseObject = responseObject;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public T getResponseObject() {
        return responseObject;
    }
}
