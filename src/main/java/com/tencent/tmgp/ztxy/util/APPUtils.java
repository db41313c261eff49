/*
 * Static helpers shared across screens: a login check and a ban dialog backed by SPUtils storage,
 * a manifest meta-data lookup, Glide loading with circle or rounded-corner transforms, a
 * click-interval gate and a weak holder for the current Activity. The click gate and the Activity
 * holder keep static state, so every caller shares one last-click time and one Activity reference.
 * getCurActivity returns a value only after updateActivity has been called.
 */
package com.tencent.tmgp.ztxy.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.view.ShowDialogDia;

import java.lang.ref.WeakReference;

/**
 * 工具类
 */

public class APPUtils {

    /**
     * Weak so that holding the latest Activity here does not stop it from being garbage-collected
     * after it is destroyed.
     */
    private static WeakReference<Activity> sActivityRef;

    /**
     * 根据Sp中是否存在指定的token判断是否是登录状态
     *
     * @return 是否是登录状态
     */
    public static boolean isLogin() {
        // Only the presence of the key counts, so a stored empty token still reads as logged in.
        return SPUtils.getInstance().contains(Constants.TOKEN);
    }

    /**
     * 获取Application下的metaData
     *
     * @param context 上下文对象
     * @param name    key字段
     * @return metaData中对应的值，获取失败时返回null
     */
    public static String getMetaData(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If metaData is null or has no entry for name, the NullPointerException lands in the
            // generic catch and null is returned; a numeric meta-data value comes back in its
            // toString form.
            return ai.metaData.get(name).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载圆形图标
     *
     * @param mContext 上下文对象
     * @param obj      加载的数据对象(url等)
     * @param imageView 控件对象
     */
    public static void loadOvalImage(Context mContext, Object obj, ImageView imageView) {
        Glide.with(mContext).load(obj).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.xfcs)).into(imageView);
    }


    /**
     * 加载圆角图片
     *
     * @param mContext    上下文对象
     * @param obj         加载的数据对象(url等)
     * @param glideRadius 圆角半径
     * @param imageView   控件对象
     */
    public static void loadCornerImage(Context mContext, Object obj, int glideRadius, ImageView imageView) {
        // Glide's RoundedCorners takes the radius in pixels, not dp.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(glideRadius));
        Glide.with(mContext).load(obj).apply(options).into(imageView);
    }


    public static void userBanned(FragmentManager fragmentManager, String msg, int id) {
        boolean isShowBanned = SPUtils.getInstance().getBoolean(Constants.IS_SHOW_BANNED, false);
        // The dialog is shown at most once while the stored flag stays true; later calls, even
        // with a different msg, do nothing.
        if (!isShowBanned) {
            ShowDialogDia dialog = new ShowDialogDia();
            dialog.setCancelable(false);
            dialog.setMessage("账号异常", msg, id);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            dialog.shows(fragmentManager, "");
            //本地保存表示已被封
            SPUtils.getInstance().put(Constants.IS_SHOW_BANNED, true);
        }
    }

    /**
     * Shared by every isFastClick caller; it starts at 0, so the first call always returns true.
     */
    private static long lastClickTime;


    private static final int MIN_CLICK_DELAY_TIME = 600;

    /**
     * 距上次点击已超过 MIN_CLICK_DELAY_TIME 时返回 true
     */
    public static boolean isFastClick() {

        boolean flag = false;

        long currentClickTime = System.currentTimeMillis();

        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }

        // Updated even when the click is rejected, so taps at 1000, 1500 and 2000 ms return true,
        // false, false, because each gap of 500 ms is under 600.
        lastClickTime = currentClickTime;

        return flag;

    }

    public static void updateActivity(Activity activity) {
        sActivityRef = new WeakReference<>(activity);
    }

    public static Activity getCurActivity() {
        // Null before the first updateActivity call or after the Activity has been collected.
        return sActivityRef == null ? null : sActivityRef.get();
    }
}
