/*
 * Bean wrapping a btns object that holds four int values, wx, qq, mobile and any, each defaulting
 * to 0.
 */
package com.tencent.tmgp.ztxy.model;

public class LoginIcon {
    /**
     * The field has the same name as the inner type, so the accessors spell the type as
     * LoginIcon.btns to refer to the class.
     */
    private btns btns;

    public LoginIcon.btns getBtns() {
        return btns;
    }

    public void setBtns(LoginIcon.btns btns) {
        this.btns = btns;
    }

    /**
     * Non-static inner class, so constructing one needs an enclosing LoginIcon instance.
     */
    public class btns {
        private int wx;
        private int qq;
        private int mobile;
        private int any;

        public int getWx() {
            return wx;
        }

        public void setWx(int wx) {
            this.wx = wx;
        }

        public int getQq() {
            return qq;
        }

        public void setQq(int qq) {
            this.qq = qq;
        }

        public int getMobile() {
            return mobile;
        }

        public void setMobile(int mobile) {
            this.mobile = mobile;
        }

        public int getAny() {
            return any;
        }

        public void setAny(int any) {
            this.any = any;
        }
    }
}
