/* Stand-in for the simple-fb permissions (see SimpleFacebook.java), named as Facebook names them. */
package com.sromku.simple.fb;

public enum Permission {
    EMAIL("email"),
    MANAGE_PAGES("manage_pages");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
