/*
 * Holds a type code, name, text and url with plain accessors. KefuAdapter binds only name and
 * text, and type defaults to 0 when never set.
 */
package com.tencent.tmgp.ztxy.model;

public class Server {

    private int type;
    private String name;
    private String text;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
