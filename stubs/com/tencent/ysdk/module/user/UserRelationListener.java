// Stand-in for Tencent YSDK (not served): receives the answer to YSDKApi.queryUserInfo.
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
