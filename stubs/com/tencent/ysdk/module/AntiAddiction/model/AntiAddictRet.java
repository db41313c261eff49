// Stand-in for Tencent YSDK (not served): an anti-addiction instruction. type TYPE_TIPS only tells the
// user; TYPE_LOGOUT stops play.
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
    public static final int TYPE_TIPS = 1;
    public static final int TYPE_LOGOUT = 2;

    public int ret;
    public String ruleFamily = "";
    public int type;
    public String title = "";
    public String content = "";

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", ruleFamily=" + ruleFamily + ", type=" + type + ", title=" + title
                + ", content=" + content + "}";
    }
}
