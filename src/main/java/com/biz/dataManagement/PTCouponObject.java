/*
 * Carries one coupon between the network layer, local storage and screens as a serializable bean
 * that only stores values, doing no parsing or validation. It declares no serialVersionUID, so
 * Java derives one from the class shape. Adding, removing or retyping a field therefore changes
 * that id, and instances serialized before the change can no longer be read back. Numbers such as
 * claims, price and vat are held as text, so callers parse them.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * A coupon, as served or as kept in tbl_coupons. Serializable, so it can travel in a Bundle.
 * Every text field starts as "" so callers may trim it.
 */
public class PTCouponObject implements Serializable {

    /**
     * Record id as text; empty until the coupon is filled from a source.
     */
    private String recordId = "";
    private String bizId = "";
    private String type = "";
    /**
     * Claim count as text with a "0" default, so parsing an unset coupon gives zero rather than
     * failing on "".
     */
    private String numberOfClaims = "0";
    private String header = "";
    private String couponImageName = "";
    private String shortDescription = "";
    private String timeLeft = "";
    private String hours = "";
    private String disclaimer = "";
    private String fulldescription = "";
    private String termsLink = "";
    private String date = "";
    private String iconImageName = "";
    private String categoryName = "";
    /**
     * "0" means a free coupon that is claimed; any other price goes to the cart.
     */
    private String price = "0";
    /**
     * Held as text with a "0" default like price, which it accompanies.
     */
    private String vat = "0";
    private String item_id = "";
    /**
     * The only numeric field; it defaults to 0 and is set separately from item_id.
     */
    private int item_type = 0;
    /**
     * This device's claim code; null or "" when the coupon is not claimed.
     */
    private String redeem_code;
    /**
     * Like redeem_code, this starts null rather than "", so check it for null before trimming or
     * comparing.
     */
    private String barcode;
    /**
     * This field and lati are kept as text with empty defaults; parse them before any numeric use.
     */
    private String longi = "";
    private String lati = "";
    /**
     * This and the next two contact fields start empty, so an unset value reads as "".
     */
    private String phone = "";
    private String sms = "";
    private String email = "";

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumberOfClaims() {
        return numberOfClaims;
    }

    public void setNumberOfClaims(String numberOfClaims) {
        this.numberOfClaims = numberOfClaims;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCouponImageName() {
        return couponImageName;
    }

    public void setCouponImageName(String couponImageName) {
        this.couponImageName = couponImageName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public String getTermsLink() {
        return termsLink;
    }

    public void setTermsLink(String termsLink) {
        this.termsLink = termsLink;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    /**
     * Can return null as well as "". Test both before treating the coupon as claimed.
     */
    public String getRedeem_code() {
        return redeem_code;
    }

    public void setRedeem_code(String redeem_code) {
        this.redeem_code = redeem_code;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
