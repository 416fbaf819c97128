package com.biz.dataManagement;

/**
 * One value of a product's variation (its name, e.g. "Size", and the value, e.g. "M"), as the
 * product page shows it (extendBaseFragment.fillEmptyColor takes a list of them).
 */
public class ValueObject {

    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
