/*
 * The reply to the code check of a password reset. valid is a string, and it comes back with the
 * email, mobile and resetcode; there are getters only.
 */
package com.ixtemex.acms.Model;

public class ForgotPwdOTPResponseModel {
    private String valid;
    private String email;
    private String mobile;
    private String resetcode;

    public String getValid() {
        return valid;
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
