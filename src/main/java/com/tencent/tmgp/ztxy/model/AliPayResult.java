/*
 * Wraps a single payment string inside a nested data object. getData() returns null until it is
 * set, so callers reaching getPayment() must check it first.
 */
package com.tencent.tmgp.ztxy.model;

public class AliPayResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String payment;

        public String getPayment() {
            return payment;
        }

        public void setPayment(String payment) {
            this.payment = payment;
        }
    }
}
