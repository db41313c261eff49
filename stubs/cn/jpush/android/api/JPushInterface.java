// Stand-in for JPush (not served): the push service is not reached from here; setAlias records the alias
// (public static fields) that the service would bind this device to.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String alias;
    public static int aliasSequence;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.aliasSequence = sequence;
        JPushInterface.alias = alias;
    }
}
