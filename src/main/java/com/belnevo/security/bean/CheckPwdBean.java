/*
 * Holds one string, bind_sign, which stays null until its setter runs.
 */
package com.belnevo.security.bean;

public class CheckPwdBean {

    private String bind_sign;

    public String getBind_sign() {
        return bind_sign;
    }

    public void setBind_sign(String bind_sign) {
        this.bind_sign = bind_sign;
    }
}
