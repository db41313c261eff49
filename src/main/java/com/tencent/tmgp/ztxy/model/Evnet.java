/*
 * Pairs an int event code with an optional payload and has no setters; the one-argument
 * constructor leaves data null.
 */
package com.tencent.tmgp.ztxy.model;

public class Evnet {

    private int event;
    private Object data;

    public Evnet(int event) {
        this.event = event;
    }

    public Evnet(int event, Object data) {
        this.event = event;
        this.data = data;
    }

    public int getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
