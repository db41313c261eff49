/*
 * Getter/setter bean holding one game login URL string, null until set.
 */
package com.tencent.tmgp.ztxy.model;

public class LoginGameUrlInfo {

    private String gameLoginUrl;

    public String getGameLoginUrl() {
        return gameLoginUrl;
    }

    public void setGameLoginUrl(String gameLoginUrl) {
        this.gameLoginUrl = gameLoginUrl;
    }
}
