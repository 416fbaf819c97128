package com.biz.dataManagement;

/**
 * Tab-bar item of a business. index "1" marks a tab-bar item; modId is the module it opens.
 */
public class BizNavigationObject {

    private String index = "";
    private String modId = "";

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getModId() {
        return modId;
    }

    public void setModId(String modId) {
        this.modId = modId;
    }
}
