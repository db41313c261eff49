/*
 * Getter/setter bean carrying a single CDK code string, null until set.
 */
package com.tencent.tmgp.ztxy.model;

public class CDK {

    private String cdkCode;

    public String getCdkCode() {
        return cdkCode;
    }

    public void setCdkCode(String cdkCode) {
        this.cdkCode = cdkCode;
    }

}
