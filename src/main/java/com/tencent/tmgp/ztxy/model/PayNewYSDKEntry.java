/*
 * Getter/setter bean for a balance result: a ret value, several balance, amount, expiry and sum
 * fields, and one list. Each scalar is held as a String, so any arithmetic needs the caller to
 * parse it and to cope with null or non-numeric text. Nothing here converts or validates a value.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.List;

public class PayNewYSDKEntry {

    private String balance;
    private String ret;
    private String gen_balance;
    private String first_save;
    private String save_amt;
    private String gen_expire;
    private String expire_info;
    private String save_sum;
    private String cost_sum;
    private String present_sum;
    /**
     * Raw List with no element type, so items come back as Object and the caller has to cast them;
     * it is null until set.
     */
    private List tss_list;

    public List getTss_list() {
        return tss_list;
    }

    public void setTss_list(List tss_list) {
        this.tss_list = tss_list;
    }

    /**
     * ret is a String as well, so a check against a numeric code must compare text or parse it
     * first.
     */
    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getGen_balance() {
        return gen_balance;
    }

    public void setGen_balance(String gen_balance) {
        this.gen_balance = gen_balance;
    }

    public String getFirst_save() {
        return first_save;
    }

    public void setFirst_save(String first_save) {
        this.first_save = first_save;
    }

    public String getSave_amt() {
        return save_amt;
    }

    public void setSave_amt(String save_amt) {
        this.save_amt = save_amt;
    }

    public String getGen_expire() {
        return gen_expire;
    }

    public void setGen_expire(String gen_expire) {
        this.gen_expire = gen_expire;
    }

    public String getExpire_info() {
        return expire_info;
    }

    public void setExpire_info(String expire_info) {
        this.expire_info = expire_info;
    }

    public String getSave_sum() {
        return save_sum;
    }

    public void setSave_sum(String save_sum) {
        this.save_sum = save_sum;
    }

    public String getCost_sum() {
        return cost_sum;
    }

    public void setCost_sum(String cost_sum) {
        this.cost_sum = cost_sum;
    }

    public String getPresent_sum() {
        return present_sum;
    }

    public void setPresent_sum(String present_sum) {
        this.present_sum = present_sum;
    }

}
