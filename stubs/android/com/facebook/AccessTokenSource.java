// Stand-in for the Facebook SDK 4.x AccessTokenSource.
package com.facebook;

public enum AccessTokenSource {NONE, FACEBOOK_APPLICATION_WEB, WEB_VIEW, TEST_USER}
