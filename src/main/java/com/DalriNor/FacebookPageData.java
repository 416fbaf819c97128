package com.DalriNor;

/**
 * One Facebook page of the signed-in owner (FacebookManager.pagesArray): the rows of the page list
 * and the page the new app is built from.
 */
public class FacebookPageData {

    private String pageId;
    private String pageName;
    private String category;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String value) {
        pageId = value;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String value) {
        pageName = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        category = value;
    }
}
