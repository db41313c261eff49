// Stand-in for Tencent YSDK (not served): the login platforms. QQ = 1 and WX = 2 as the app's pay query
// reads them; Guest = 3 like the app's own login_type for a guest.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0),
    QQ(1),
    WX(2),
    Guest(3);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
