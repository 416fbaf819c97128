/* Stand-in for simple-fb's profile (see SimpleFacebook.java). */
package com.sromku.simple.fb.entities;

public class Profile {

    private final String id, email, name;

    public Profile(String id, String email, String name) {
        this.id = id;
        this.email = email;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public static class Properties {

        public static class Builder {
            /**
             * Ignores the property; the real builder collects the requested fields.
             */
            public Builder add(String property) {
                return this;
            }

            public Properties build() {
                return new Properties();
            }
        }
    }
}
