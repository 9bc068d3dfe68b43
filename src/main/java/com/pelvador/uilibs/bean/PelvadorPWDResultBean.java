/*
 * Holds the access check's password and third-party user id; either stays null when its field is
 * absent.
 */
package com.pelvador.uilibs.bean;

/**
 * The access check's answer.
 */
public class PelvadorPWDResultBean {
    private String pelvadorPassword;
    private String pelvadorThirdUserId;

    public String getPelvadorPassword() {
        return pelvadorPassword;
    }

    public String getPelvadorThirdUserId() {
        return pelvadorThirdUserId;
    }
}
