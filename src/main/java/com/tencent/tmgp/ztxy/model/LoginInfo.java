/*
 * Carries a user's uid, token, display name and avatar, and moves them to and from SPUtils
 * preferences. login() writes them under Constants keys, and getCurrentUser() reads them back into
 * a new object.
 */
package com.tencent.tmgp.ztxy.model;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.tmgp.ztxy.util.Constants;

public class LoginInfo {

    private String uid;
    private String token;
    private String show_name;
    private String avatar;
    /**
     * time is neither written by login() nor restored by getCurrentUser(), so a restored user has
     * time 0.
     */
    private int time;

    /**
     * 保存登录状态
     */
    public void login() {
        // Each value goes to the default SPUtils instance, the same one that getCurrentUser()
        // reads from.
        SPUtils.getInstance().put(Constants.UID, uid);
        SPUtils.getInstance().put(Constants.TOKEN, token);
        SPUtils.getInstance().put(Constants.SHOW_NAME, show_name);
        SPUtils.getInstance().put(Constants.AVATAR, avatar);
    }

    /**
     * 当前登录用户
     */
    public static LoginInfo getCurrentUser() {
        LoginInfo info = new LoginInfo();
        // Keys never stored come back as the SPUtils getString default, so a logged-out user still
        // yields a non-null object and cannot be recognised by a null check.
        info.setUid(SPUtils.getInstance().getString(Constants.UID));
        info.setToken(SPUtils.getInstance().getString(Constants.TOKEN));
        info.setShow_name(SPUtils.getInstance().getString(Constants.SHOW_NAME));
        info.setAvatar(SPUtils.getInstance().getString(Constants.AVATAR));
        return info;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getShow_name() {
        return show_name;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
