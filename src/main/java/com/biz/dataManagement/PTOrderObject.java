/*
 * Carries one order's amounts, status, payment type, shipping address and product lines as a
 * serializable bean with no logic. Amounts are text with "0" defaults. Nothing here keeps total
 * equal to subTotal plus vat plus shipping; whoever fills the object decides that. The product
 * list is serialized along with the rest, which works because ArrayList, HashMap and String are
 * all serializable.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An order of the customer at a business, as served in the personal zone. Serializable, so it can
 * travel in a Bundle. Amounts are text; products are rows with the keys tri_name, tri_variation_values,
 * tri_quantity, tri_price and md_icon.
 */
public class PTOrderObject implements Serializable {

    private String orderLongID = "";
    /**
     * The only text field without a default, so it is null until set; check it before formatting
     * or trimming.
     */
    private String orderDate;
    private String subTotal = "0";
    private String vat = "0";
    /**
     * Shipping cost, held as text like the other amounts.
     */
    private String sippingPrice = "0";
    /**
     * Stored as given, not computed from the other amounts, so it can disagree with them.
     */
    private String total = "0";
    private String currency = "";
    private String orderStatusName = "";
    private String paymentMethodType = "";
    private String shipName = "";
    private String shipAddress1 = "";
    private String shipAddress2 = "";
    private String shipCity = "";
    private String shipCountry = "";
    private String shipZip = "";
    /**
     * Each map is one product line read by key; a key that is absent gives null from get, not an
     * empty string.
     */
    private ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();

    public String getOrderLongID() {
        return orderLongID;
    }

    public void setOrderLongID(String orderLongID) {
        this.orderLongID = orderLongID;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getSippingPrice() {
        return sippingPrice;
    }

    public void setSippingPrice(String sippingPrice) {
        this.sippingPrice = sippingPrice;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setPaymentMethodType(String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getShipAddress1() {
        return shipAddress1;
    }

    public void setShipAddress1(String shipAddress1) {
        this.shipAddress1 = shipAddress1;
    }

    public String getShipAddress2() {
        return shipAddress2;
    }

    public void setShipAddress2(String shipAddress2) {
        this.shipAddress2 = shipAddress2;
    }

    public String getShipCity() {
        return shipCity;
    }

    public void setShipCity(String shipCity) {
        this.shipCity = shipCity;
    }

    public String getShipCountry() {
        return shipCountry;
    }

    public void setShipCountry(String shipCountry) {
        this.shipCountry = shipCountry;
    }

    public String getShipZip() {
        return shipZip;
    }

    public void setShipZip(String shipZip) {
        this.shipZip = shipZip;
    }

    /**
     * Returns the held list itself, so any change a caller makes to it shows in this order.
     */
    public ArrayList<HashMap<String, String>> getProducts() {
        return products;
    }

    /**
     * Stores the given list as is; passing null makes getProducts return null instead of the empty
     * default.
     */
    public void setProducts(ArrayList<HashMap<String, String>> products) {
        this.products = products;
    }
}
