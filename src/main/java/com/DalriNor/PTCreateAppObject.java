/*
 * Holds the data gathered while creating an app, such as name, page id, category, typed
 * credentials, Facebook details, website, registration type and source, together with the values
 * read back from the server once the app is made. In the shown code FacebookManager.appObject is
 * one shared instance of it: ImportFragment writes the source fields and PublishAppFragment fills
 * the response fields. Fields are public, so callers use either them or the matching getters and
 * setters. Until set or cleared, fields are null; cleanData resets all nineteen to empty strings.
 */
package com.DalriNor;

public class PTCreateAppObject {

    public String appName;
    /**
     * Set from the first FacebookPageData when the account has exactly one page.
     */
    public String pageId;
    public String subcategoryId;
    public String subcategoryName;
    /**
     * Compared with facebookEmail in ImportFragment; continuing through the mismatch dialog clears
     * it along with passwordString.
     */
    public String emailString;
    public String passwordString;
    public String facebookId;
    public String facebookEmail;
    public String ownerId;
    public String facebookToken;
    public String websiteUrl;
    public String regType;
    public String source;

    //Response for the created app
    public String responseBizID;
    /**
     * Filled from the reply key biz_first_id, not a key of the same name.
     */
    public String responseBiz_first_mod;
    /**
     * Kept as the string read from biz_num_mod; callers must parse it to use it as a number.
     */
    public String responseBizModCount;
    public String responseBizViewType;
    public String responseBizModuleName;
    public String responseBizLayout;


    public String getPageId() {
        return pageId;
    }
    public void  setPageId(String value){
        pageId = value;
    }

    public String getAppName() {
        return appName;
    }
    public void  setAppName(String value){
        appName = value;
    }


    public String getSubcategoryId() {
        return subcategoryId;
    }
    public void setSubcategoryId(String value) { subcategoryId = value; }

    public String getEmailString() {
        return emailString;
    }
    public void setEmailString(String value) { emailString = value; }


    public String getPasswordString() {
        return passwordString;
    }
    public void setPasswordString(String value) { passwordString = value; }

    public String getFacebookId() {
        return facebookId;
    }
    public void setFacebookId(String value) { facebookId = value; }

    public String getFacebookEmail() {
        return facebookEmail;
    }
    public void setFacebookEmail(String value) { facebookEmail = value; }

    public String getSubcategoryName() {
        return subcategoryName;
    }
    public void setSubcategoryName(String value) { subcategoryName = value; }


    public String getOwnerId() {
        return ownerId;
    }
    public  void setOwnerId(String value) { ownerId = value; }

    public String getFacebookToken() {
        return facebookToken;
    }
    public void setFacebookToken(String value) { facebookToken = value; }

    public String getWebsiteUrl() {
        return websiteUrl;
    }
    public void setWebsiteUrl(String value){ websiteUrl = value; }

    public String getRegType() {
        return regType;
    }
    public void setRegType(String value) { regType = value; }


    public String getSource() {
        return source;
    }
    public void setSource(String value) { source = value; }


    public String getResponseBizID() {
        return responseBizID;
    }
    public void setResponseBizID(String value) { responseBizID = value; }


    public String getResponseBiz_first_mod() {
        return responseBiz_first_mod;
    }
    public void setResponseBiz_first_mod(String value) { responseBiz_first_mod = value; }

    public String getResponseBizModCount() {
        return responseBizModCount;
    }
    public void setResponseBizModCount(String value) { responseBizModCount = value; }

    public String getResponseBizViewType() {
        return responseBizViewType;
    }
    public void setResponseBizViewType(String value) { responseBizViewType = value; }

    public String getResponseBizModuleName() {
        return responseBizModuleName;
    }
    public void setResponseBizModuleName(String value) { responseBizModuleName = value; }

    public String getResponseBizLayout() {
        return responseBizLayout;
    }
    public void setResponseBizLayout(String value) { responseBizLayout = value; }

    /**
     * Uses empty strings rather than null, so calls such as emailString.isEmpty() in
     * ImportFragment can run after a reset.
     */
    public void cleanData(){
        pageId = "";
        appName = "";
        subcategoryId = "";
        emailString = "";
        passwordString = "";
        facebookId = "";
        facebookEmail = "";
        subcategoryName = "";
        ownerId = "";
        facebookToken = "";
        websiteUrl = "";
        regType = "";
        source = "";

        responseBizID = "";
        responseBiz_first_mod = "";
        responseBizModCount = "";
        responseBizViewType = "";
        responseBizModuleName = "";
        responseBizLayout = "";
    }
}
