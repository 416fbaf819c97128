/*
 * Stand-in for the payment SDK's ControllerConfiguration (billing; the SDK is not served).
 * It holds nothing and sends nothing.
 */
package com.zooz.api.external.control;

import android.content.Context;

public class ControllerConfiguration {

    public ControllerConfiguration(String serverUrl, String programId, String paymentToken, Context appContext) {
    }
}
