package com.biz.dataManagement;

/**
 * A benefit of the customer at a business. Only the type "loyalty" is shown; benefitID is the
 * benefit_id of its loyalty cards.
 */
public class PTBenefitObject {

    private String type = "";
    private String benefitID = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBenefitID() {
        return benefitID;
    }

    public void setBenefitID(String benefitID) {
        this.benefitID = benefitID;
    }
}
