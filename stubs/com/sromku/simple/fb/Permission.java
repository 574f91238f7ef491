// Stand-in for the Facebook sign-in and upload library: the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    EMAIL,
    PUBLISH_ACTION
}
