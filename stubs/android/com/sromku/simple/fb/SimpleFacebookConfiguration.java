/* Stand-in for the simple-fb configuration (see SimpleFacebook.java): keeps what the app sets. */
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

public class SimpleFacebookConfiguration {

    private final Builder builder;

    private SimpleFacebookConfiguration(Builder builder) {
        this.builder = builder;
    }

    String getAppId() {
        return builder.appId;
    }

    Permission[] getPermissions() {
        return builder.permissions;
    }

    public static class Builder {
        private String appId = "";
        private Permission[] permissions = new Permission[0];

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * The namespace is ignored, as setAskForAllPermissionsAtOnce and setDefaultAudience ignore
         * their arguments; the real builder keeps all three for login.
         */
        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean allAtOnce) {
            return this;
        }

        public Builder setDefaultAudience(DefaultAudience audience) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
