package com.DalriNor;

import java.util.ArrayList;
import java.util.List;

/**
 * One top category of the create-app category tree (appApi.get_catergories): its title and its
 * sub-categories; isVisible is the accordion state of CreateAppCategoriesFragment.
 */
public class CategorySectionObject {

    private String title;
    public List<SubCategoryData> items = new ArrayList<SubCategoryData>();
    public boolean isVisible = false;

    public CategorySectionObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
