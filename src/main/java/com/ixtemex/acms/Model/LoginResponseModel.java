/*
 * The login reply. LoginActivity reads only its token and stores it.
 */
package com.ixtemex.acms.Model;

public class LoginResponseModel {
    private String token;

    public String getToken() {
        return token;
    }
}
