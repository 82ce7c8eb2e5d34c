// Stand-in for the Facebook SDK 4.x class com.facebook.FacebookRequestError: why a GraphRequest failed.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
