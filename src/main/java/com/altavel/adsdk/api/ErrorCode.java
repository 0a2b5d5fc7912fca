/*
 * Maps named ad request failures to the string codes 1001 through 1007. getCode returns the code,
 * not the name.
 */
package com.altavel.adsdk.api;

public enum ErrorCode {
    NOT_SEND_REQUEST_ONEHOUS_LIMIT("1001"),
    PARAMETER_ERR_LIMIT("1002"),
    PKG_RULE_LIMIT("1003"),
    FOUND_AD_ERR("1004"),
    APP_FREQUENCY_LIMIT("1005"),
    REQUEST_STATE_LIMIT("1006"),
    AD_NOT_FOUND("1007");

    private final String code;

    ErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
