// Stand-in for the Facebook sign-in and upload library: the app id, namespace and permissions.
package com.sromku.simple.fb;

import java.util.Arrays;
import java.util.List;

public class SimpleFacebookConfiguration {

    /**
     * The app id and namespace are only stored and no getter reads them here, whereas the library
     * hands the app id to the Facebook SDK.
     */
    private final String mAppId;
    private final String mNamespace;
    private final List<Permission> mPermissions;

    private SimpleFacebookConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mNamespace = builder.mNamespace;
        mPermissions = Arrays.asList(builder.mPermissions);
    }

    List<Permission> getPermissions() {
        return mPermissions;
    }

    public static class Builder {
        private String mAppId;
        private String mNamespace;
        private Permission[] mPermissions = new Permission[0];

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            mNamespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            mPermissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
