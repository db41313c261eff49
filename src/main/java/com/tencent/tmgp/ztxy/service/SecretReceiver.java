/*
 * Broadcast receiver that reassigns Constants.BASE_URL at runtime from a code carried in the
 * intent's data string, then shows a toast naming the current base URL.
 */
package com.tencent.tmgp.ztxy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.tmgp.ztxy.util.Constants;

public class SecretReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Takes everything after the first 22 characters as the code, so the data string must
        // exist and be at least 22 characters long.
        String code = intent.getDataString().substring(22);
        switch (code){
            case "45257":
                Constants.BASE_URL = "http://192.168.3.57";
                break;
            case "4520":
                Constants.BASE_URL = "https://www.service.example";
                break;
            case "452253":
                Constants.BASE_URL = "http://192.168.3.253";
                break;
            case "452230":
                Constants.BASE_URL = "http://192.168.3.230";
                break;
            case "45230":
                Constants.BASE_URL = "http://192.168.3.30";
                break;
        }

        // Also runs when no case matched, and then shows the unchanged URL.
        Toast.makeText(context, "已切换到"+Constants.BASE_URL , Toast.LENGTH_SHORT).show();
    }
}
