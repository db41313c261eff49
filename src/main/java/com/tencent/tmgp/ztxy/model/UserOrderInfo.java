/*
 * Holds ten order-related strings, among them two server ids, an app id, amounts, extra info, a
 * signature, a zone id, an order id and a callback URL, with plain getters and setters. No value
 * is checked or derived here.
 */
package com.tencent.tmgp.ztxy.model;

public class UserOrderInfo {

    /**
     * serverid and server_id are separate fields with separate accessors; setting one does not
     * update the other.
     */
    private String serverid;
    private String server_id;
    private String appid;
    /**
     * amount and money are both strings and independent; nothing here relates one to the other.
     */
    private String amount;
    private String money;
    private String extinfo;
    /**
     * sign is stored as given; nothing here computes it or checks it against the other fields.
     */
    private String sign;
    private String zoneId;
    private String oid;
    private String callback_url;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }
}
