/*
 * Holds three strings, an account, a real name and an ID card number, with plain getters and
 * setters. No format checks are made here, so any validation has to happen elsewhere.
 */
package com.tencent.tmgp.ztxy.model;

public class PayEntry {

    private String account;
    private String real_name;
    private String idcard;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
