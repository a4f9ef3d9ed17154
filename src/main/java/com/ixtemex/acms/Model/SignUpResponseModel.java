/*
 * The sign-up reply: a success value kept as a string, and a msg text.
 */
package com.ixtemex.acms.Model;

public class SignUpResponseModel {
    private String success;
    private String msg;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
