/* Stand-in for simple-fb's page account (see SimpleFacebook.java). */
package com.sromku.simple.fb.entities;

public class Account {

    private final String id, name, category;

    public Account(String id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
