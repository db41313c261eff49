// Stand-in for Tencent YSDK (not served): the answer to a profile query.
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int flag;
    public String msg = "";
    public int platform;
    public Vector<PersonInfo> persons = new Vector<>();

    @Override
    public String toString() {
        return "UserRelationRet{flag=" + flag + ", msg=" + msg + ", platform=" + platform + ", persons=" + persons + "}";
    }
}
