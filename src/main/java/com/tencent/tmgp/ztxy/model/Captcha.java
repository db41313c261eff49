/*
 * Getter/setter bean for a captcha holding a code, an image key and a Base64 image string; all
 * three start null until set.
 */
package com.tencent.tmgp.ztxy.model;

public class Captcha {
    private String code;
    private String imgkey;
    private String base64img;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgkey() {
        return imgkey;
    }

    public void setImgkey(String imgkey) {
        this.imgkey = imgkey;
    }

    public String getBase64img() {
        return base64img;
    }

    public void setBase64img(String base64img) {
        this.base64img = base64img;
    }
}
