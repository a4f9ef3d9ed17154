/*
 * The reply to the final reset request: the reset outcome and a message, both kept as strings.
 */
package com.ixtemex.acms.Model;

public class ForgotPwdResetResponseModel {
    private String reset;
    private String message;

    public String getReset() {
        return reset;
    }

    public String getMessage() {
        return message;
    }
}
