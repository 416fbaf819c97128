/*
 * Stand-in for the payment SDK's "add a card" request (billing; the SDK is not served).
 * The answer comes from AbstractPaymentMethod.postToZooz: declined unless a test set it to paid.
 */
package com.zooz.api.external.requests;

import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;

public class AddPaymentMethod extends AbstractPaymentMethod {

    public AddPaymentMethod(String paymentToken, String email, Object reference, ClientPaymentMethodDetails details, boolean remember, ControllerConfiguration configuration) {
    }
}
