// Stand-in for the account service's email info (bound email, password-protect flag).
package com.nd.overseas.request.entity;

public class EmailInfo {
    private final String email;
    private final int pwdProtectFlag;

    public EmailInfo(String email, int pwdProtectFlag) {
        this.email = email;
        this.pwdProtectFlag = pwdProtectFlag;
    }

    public String getEmail() {
        return email;
    }

    public int getPwdProtectFlag() {
        return pwdProtectFlag;
    }
}
