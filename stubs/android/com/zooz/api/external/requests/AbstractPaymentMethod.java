/*
 * Stand-in for the payment SDK's payment-method request (billing; the SDK is not served).
 * It reaches no payment service: every request is answered as declined (a non-zero status with
 * an error description), never null. Only test code may switch it to accepted with testPaid.
 */
package com.zooz.api.external.requests;

import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;

public abstract class AbstractPaymentMethod {

    /** Private, and set by nothing in the app: only test code switches it, through reflection. */
    private static boolean testPaid = false;

    public ZoozServerResponse<? extends ZoozResponseObject> postToZooz() throws ZoozException {
        if (testPaid) {
            return new ZoozServerResponse<AddPaymentMethodResponse>(0, new AddPaymentMethodResponse("test-token", "CreditCard", "0000"));
        }
        return new ZoozServerResponse<ZoozResponseObject>(1, new ZoozResponseObject("Payment declined"));
    }
}
