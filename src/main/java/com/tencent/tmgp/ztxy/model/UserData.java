/*
 * Holds one int flag, bindPhone, which defaults to 0 when never set.
 */
package com.tencent.tmgp.ztxy.model;

public class UserData {

    private int bindPhone;

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }
}
