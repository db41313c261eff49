/*
 * Holds thirteen strings covering profile data, platform fields and access and pay tokens, all
 * filled at once through the constructor in a fixed parameter order. There are no setters, and
 * swapping two arguments still compiles because all of them are strings, so call sites must follow
 * the declared order.
 */
package com.tencent.tmgp.ztxy.model;

public class UserInfoWx {

    private String nickName;
    private String openId;
    private String userId;
    private String gender;
    private String country;
    private String province;
    private String city;
    private String picture;
    private String pictureMiddle;
    private String pf;
    private String pf_key;
    private String accessToken;
    private String payToken;

    public UserInfoWx(String nickName, String openId, String userId, String gender, String country,
                      String province, String city, String picture, String pictureMiddle, String pf,
                      String pf_key, String accessToken, String payToken) {
        this.nickName = nickName;
        this.openId = openId;
        this.userId = userId;
        this.gender = gender;
        this.country = country;
        this.province = province;
        this.city = city;
        this.picture = picture;
        this.pictureMiddle = pictureMiddle;
        this.pf = pf;
        this.pf_key = pf_key;
        this.accessToken = accessToken;
        this.payToken = payToken;
    }
}
