/*
 * The reply to the user-name step of a password reset. All four fields are strings, success
 * included, so that flag arrives as text rather than a boolean.
 */
package com.ixtemex.acms.Model;

public class ForgotPwdEntrUidResponseModel {
    private String success;
    private String email;
    private String mobile;
    private String resetcode;

    public String getSuccess() {
        return success;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getResetcode() {
        return resetcode;
    }
}
