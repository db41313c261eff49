// Stand-in for Tencent YSDK (not served): one QQ/WeChat profile.
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String nickName = "";
    public String openId = "";
    public String userId = "";
    public String gender = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";
    public String province = "";
    public String city = "";
    public String country = "";

    @Override
    public String toString() {
        return "PersonInfo{nickName=" + nickName + ", openId=" + openId + ", userId=" + userId + ", gender=" + gender
                + ", country=" + country + ", province=" + province + ", city=" + city + "}";
    }
}
