package com.DalriNor;

/**
 * One sub-category of the create-app category tree (appApi.get_catergories). Equality stays
 * identity: CreateAppCategoriesFragment finds each row by this object as its view tag.
 */
public class SubCategoryData {

    private String subCatId;
    private String subCatName;

    public SubCategoryData(String subCatId, String subCatName) {
        this.subCatId = subCatId;
        this.subCatName = subCatName;
    }

    public String getSubCatId() {
        return subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }
}
