/*
 * Stand-in for the payment SDK's card details bean (billing; the SDK is not served).
 * It keeps none of the card data it is given.
 */
package com.zooz.common.client.ecomm.beans.client.beans;

public class ClientPaymentMethodDetails {

    public ClientPaymentMethodDetails(String holderName, String expMonth, String expYear, String cvv, String cardNumber) {
    }

    public void setUserIdNumber(String userIdNumber) {
    }
}
