/*
 * Describes one loyalty benefit or card for a customer: display text and image, program, stamp and
 * reward settings, validity dates, and the customer's card id, code and redemption state. Every
 * field is a String with no default, so getters return null until set. The one exception is
 * getStamps, which turns an empty value into "0" on read.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable lets a whole instance be written out as one object; every field is a String, which
 * is itself serializable, so no field needs special handling.
 */
public class PTLoyaltyObject implements Serializable {

    private String benefit_id;
    private String header;
    private String description;
    private String image;
    private String program_type;
    private String stamp_type;
    /**
     * Counts such as stamp_number and reward_number are held as text; nothing here parses them or
     * checks that they are numeric or non-negative.
     */
    private String stamp_number;
    private String reward_type;
    private String reward_number;
    private String card_id;
    /**
     * Validity dates are stored as raw strings, with no parsing and no check that valid_from comes
     * before valid_to.
     */
    private String valid_from;
    private String valid_to;
    private String customer_card_redeemed;
    private String customer_card_code;
    private String disclaimer;
    private String customer_card_id;
    private String benefit_date;
    private String stamps;

    public String getBenefit_date() {
        return benefit_date;
    }

    public void setBenefit_date(String benefit_date) {
        this.benefit_date = benefit_date;
    }

    public String getBenefit_id() {
        return benefit_id;
    }

    public void setBenefit_id(String benefit_id) {
        this.benefit_id = benefit_id;
    }


    public String getCustomer_card_redeemed() {
        return customer_card_redeemed;
    }

    public void setCustomer_card_redeemed(String customer_card_redeemed) {
        this.customer_card_redeemed = customer_card_redeemed;
    }

    public String getCustomer_card_code() {
        return customer_card_code;
    }


    public void setCustomer_card_code(String customer_card_code) {
        this.customer_card_code = customer_card_code;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProgram_type() {
        return program_type;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    public String getStamp_type() {
        return stamp_type;
    }

    public void setStamp_type(String stamp_type) {
        this.stamp_type = stamp_type;
    }

    public String getStamp_number() {
        return stamp_number;
    }

    public void setStamp_number(String stamp_number) {
        this.stamp_number = stamp_number;
    }

    public String getReward_type() {
        return reward_type;
    }

    public void setReward_type(String reward_type) {
        this.reward_type = reward_type;
    }

    public String getReward_number() {
        return reward_number;
    }

    public void setReward_number(String reward_number) {
        this.reward_number = reward_number;
    }

    public String getValid_from() {
        return valid_from;
    }

    public void setValid_from(String valid_from) {
        this.valid_from = valid_from;
    }

    public String getValid_to() {
        return valid_to;
    }

    public void setValid_to(String valid_to) {
        this.valid_to = valid_to;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getCustomer_card_id() {
        return customer_card_id;
    }

    public void setCustomer_card_id(String customer_card_id) {
        this.customer_card_id = customer_card_id;
    }


    /**
     * An empty string reads as "0", so a card with no stamps recorded shows zero; any other value,
     * such as "3", comes back unchanged. The setter stores input as given, so this mapping happens
     * only on read. setStamps must have run first, since equals is called on the field itself.
     */
    public String getStamps() {
        return stamps.equals("") ? "0" : stamps;

    }

    public void setStamps(String stamps) {
        this.stamps = stamps;
    }


}
