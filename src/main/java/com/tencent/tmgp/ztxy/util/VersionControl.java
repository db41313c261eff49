/*
 * Downloads a new APK in the background through DownloadManager and opens the system installer
 * once that download finishes. checkVersion shows an update dialog; on confirm it either sends the
 * user to the unknown-sources settings, on Android O and up without install permission, or starts
 * this service. The service registers a completion receiver in onCreate, enqueues the download in
 * onStartCommand and keeps its id in downloadId. The receiver matches that id and calls
 * installApk, which checks that the file exists and is signed like the running app before
 * launching the installer and stopping the service.
 */
package com.tencent.tmgp.ztxy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tmgp.ztxy.activity.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 下载最新版本APP
 * <p>
 * 后台下载，通知栏显示进度，下载完成后打开安装界面
 * 8.0及以上若无未知来源应用安装权限，则跳转授权界面
 */
public class VersionControl extends Service {

    /**
     * Built in the constructor, registered in onCreate and unregistered in onDestroy; the two
     * calls must stay paired, because unregisterReceiver throws for a receiver that is not
     * registered.
     */
    private BroadcastReceiver downloadCompletedReceiver;
    private final String FILE_NAME = "452wan" + ".apk";
    private final String TITLE = "452玩游戏盒子更新";  //文件下载时 通知栏显示的标题
    /**
     * Set in installApk on N and up; it must match a FileProvider declared for this app whose
     * paths cover the external Downloads files directory, or getUriForFile throws.
     */
    private String PROVIDER;    //FileProvider 的 authority，用于生成安装包的 content Uri
    /**
     * -1 means nothing has been enqueued; each onStartCommand overwrites it, so only the latest
     * download triggers installation.
     */
    private long downloadId = -1;

    public VersionControl() {
        downloadCompletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast can concern other downloads, so only the id saved by download goes
                // on to installApk; -1 is the default when the extra is absent.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id != -1 && id == downloadId) {
                    installApk();
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so the receiver is in place before any
        // download is enqueued.
        registerReceiver(downloadCompletedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ToastUtils.showShort("正在后台下载安装包");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, so starting the service again enqueues another download.
        download();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 它描述了一个下载请求，并且让DownloadManager 去执行这个下载。
     * DownloadManager将在后台管理下载，包括在整个系统重新启动后，失败连接后，直到下载成功。
     */
    private void download() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The address is read from SPUtils under download_url, so it must be stored before the
        // service starts; DownloadManager.Request accepts only http and https URIs and throws for
        // any other.
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(SPUtils.getInstance().getString("download_url")));
        // installApk reads the same directory and FILE_NAME; both must change together. An earlier
        // package is removed first, or the new one would be saved under another name.
        new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FILE_NAME).delete();
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, FILE_NAME);
        request.setTitle(TITLE);
        request.setDescription("正在下载安装包");
        // The notification stays after completion, so the user can still see that the download
        // finished.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        // The returned id is the value the receiver compares against.
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name and carries the
     * same set of signing certificates as the installed app. Order is ignored because both sides
     * become HashSets, and any missing or empty piece gives false.
     */
    private boolean hasSameSigner(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return own != null && own.length > 0
                    && new HashSet<>(Arrays.asList(own)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // Returning false here makes installApk stop without installing.
            return false;
        }
    }

    /**
     * 安装APK
     */
    private void installApk() {
        //安装文件地址
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FILE_NAME);
        // A missing file or one that fails the signer check ends the service quietly, with no
        // message to the user.
        if (!file.exists() || !hasSameSigner(file)) {
            stopSelf();
            return;
        }
        //安装意图
        Intent intent = new Intent(Intent.ACTION_VIEW);
        /*
        In order to launch the targeted application, the URI can't have the file:// scheme,
        so you must use a content:// URI. The easiest way to do this is with
        FileProvider.getUriForFile(Context, String, File) and add it with setData
        and pass it to FLAG_GRANT_READ_URI_PERMISSION
         */
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PROVIDER = getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(VersionControl.this, PROVIDER, file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Below N the installer receives the plain file Uri, so no read grant is added.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // FLAG_ACTIVITY_NEW_TASK, set above, is needed because a Service has no task of its own to
        // start an activity in.
        startActivity(intent);
        // The service stops once the installer is launched, and onDestroy then releases the
        // receiver.
        stopSelf();
    }

    public static int getLocalVersion(Context ctx) {
        // Stays 0 when the package lookup throws, so callers get 0 instead of an exception.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 下载弹窗
     */
    private static void showDialog(Context context, DialogInterface.OnClickListener listener) {
        // Both buttons close the dialog; only 更新 runs listener.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("下载新版APP\n 更多火爆游戏尽在这里")
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .setPositiveButton("更新", listener)
                .show();
    }

    /**
     * Same dialog, but the message is the caller's text in place of the fixed one.
     */
    private static void showDialog(Context context, DialogInterface.OnClickListener listener,
                                   String version) {
        new AlertDialog.Builder(context)
                .setTitle("下载新版APP")
                .setMessage(version)
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .setPositiveButton("更新", listener)
                .show();
    }

    /**
     * Takes MainActivity, so the settings result returns there under
     * Constants.INSTALL_PERMISS_CODE; the download is not started on that path by this code.
     */
    public static void checkVersion(MainActivity activity, String updateInfo) {
        showDialog(activity, (dialog, which) -> {
            // From O on, a missing install permission opens the unknown-sources settings screen;
            // with it granted, the download starts right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!activity.getPackageManager().canRequestPackageInstalls()) { //请求安装未知应用来源的权限
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent =
                            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    activity.startActivityForResult(intent, Constants.INSTALL_PERMISS_CODE);
                } else {
                    activity.startService(new Intent(activity, VersionControl.class));
                }
            } else {
                activity.startService(new Intent(activity, VersionControl.class));
            }

        }, updateInfo);
    }

    /**
     * Same flow as the MainActivity overload but with the fixed dialog text; the settings result
     * goes back to whichever Activity was passed.
     */
    public static void checkVersion(Activity activity) {
        showDialog(activity, (dialog, which) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!activity.getPackageManager().canRequestPackageInstalls()) { //请求安装未知应用来源的权限
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent =
                            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    activity.startActivityForResult(intent, Constants.INSTALL_PERMISS_CODE);
                } else {
                    activity.startService(new Intent(activity, VersionControl.class));
                }
            } else {
                activity.startService(new Intent(activity, VersionControl.class));
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadCompletedReceiver);
    }
}
