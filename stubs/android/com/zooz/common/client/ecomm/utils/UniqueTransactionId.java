/*
 * Stand-in for the payment SDK's transaction id helper (billing; the SDK is not served).
 */
package com.zooz.common.client.ecomm.utils;

import java.util.UUID;

public class UniqueTransactionId {

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
