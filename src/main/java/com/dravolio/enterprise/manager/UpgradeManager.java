/*
 * Checks the server for a newer app version, downloads the package to a fixed file and launches
 * the system installer. Each stage is reported through RxBus events, not return values.
 * upgradeCheck only posts that an update is needed. upgradeStart reads the stored version info,
 * streams the download on an io thread and posts throttled byte progress or a failure event.
 * checkInstall installs the file, and is called again after the user grants install permission.
 * Writing and installing both go through getApkFile, so they always use the same path.
 */
package com.dravolio.enterprise.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.DownloadBean;
import com.dravolio.enterprise.model.VersionBean;
import com.dravolio.enterprise.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * 应用升级：查询新版本（有则发事件 501），下载安装包（进度发 502，失败发 504），下载完成后安装
 */
public class UpgradeManager {
    private final Activity activity;

    public UpgradeManager(Activity activity) {
        this.activity = activity;
    }

    public void upgradeCheck() {
        NoticeApi.getInstance().getVersion()
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(activity, BaseObserver.VERSION_CHECK) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        VersionBean version = (VersionBean) data;
                        // Compares the server version code with the running app's version string
                        // through isNewer; a null version posts nothing.
                        if (version != null && isNewer(version.getVersionCode(), Config.Version)) {
                            RxBus.getDefault().post(new RxBusEvent<>(RxBusEvent.ApkUpGradeNeed, ""));
                        }
                    }

                    @Override
                    protected void onHandleError(int errCode, String errMsg) {
                        // 检查失败不打扰用户，下次启动再查
                        Log.w("UpgradeManager", "版本检查失败：" + errMsg);
                    }
                });
    }

    /**
     * 下载 Config 中保存的新版本安装包，在 io 线程写文件
     */
    public void upgradeStart() {
        VersionBean version = Config.getVersionInfo();
        if (version == null || StringUtils.isEmpty(version.getDownloadUrl())) {
            downloadFailure();
            return;
        }
        AppApi.getInstance().loadFile(version.getDownloadUrl())
                .subscribeOn(Schedulers.io())
                .subscribe(this::writeApk, e -> downloadFailure());
    }

    private void writeApk(ResponseBody body) {
        File apk = getApkFile();
        long total = body.contentLength();
        long done = 0;
        // Starts at 0 so the first chunk always posts progress. After that there is at most one
        // post every 200 ms, which keeps subscribers from being flooded.
        long lastPost = 0;
        // FileOutputStream truncates upgrade.apk, so each download replaces any earlier package.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                long now = System.currentTimeMillis();
                if (now - lastPost > 200) {
                    lastPost = now;
                    // 总长未知时总数按已下载多 1 字节报，直到写完
                    postProgress(done, total > done ? total : done + 1);
                }
            }
        } catch (IOException e) {
            downloadFailure();
            return;
        }
        // The final post has progress equal to total, so DownloadBean.isNotDownloadFinished turns
        // false only here. For example, with an unknown length (contentLength -1) a mid-download
        // post reports 8192 of 8193, and this post reports 8192 of 8192.
        postProgress(done, done);
    }

    private void postProgress(long progress, long total) {
        RxBus.getDefault().post(new RxBusEvent<>(RxBusEvent.ApkUpGradeProgress, new DownloadBean(progress, total)));
    }

    private void downloadFailure() {
        RxBus.getDefault().post(new RxBusEvent<>(RxBusEvent.ApkUpGradeFailure, ""));
    }

    /**
     * 安装已下载的安装包；Android 8.0 起未允许安装未知应用时先去设置页授权，
     * 返回后由 MainActivity（REQUEST_CODE_INSTALL_PERMISSION）再调用
     */
    public void checkInstall() {
        File apk = getApkFile();
        if (!apk.exists()) return;
        // When the settings page opens, the downloaded file is left in place, so the later call
        // can install it without downloading again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_INSTALL_PERMISSION);
            return;
        }
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, "com.dravolio.enterprise.fileProvider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private File getApkFile() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable; the cache
        // directory is used then.
        return new File(dir != null ? dir : activity.getCacheDir(), "upgrade.apk");
    }

    /**
     * 按点分的数字逐段比较，如 "4.10.0" 比 "4.4.1" 新
     */
    private static boolean isNewer(String version, String current) {
        if (StringUtils.isEmpty(version)) return false;
        // Only the server value is trimmed and stripped of a leading v or V, and missing segments
        // count as 0. So "4.4" against "4.4.0" is equal and returns false, while "v4.10" against
        // "4.4.1" is newer at the second segment.
        String[] v1 = version.trim().replaceFirst("^[vV]", "").split("\\.");
        String[] v2 = current.split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            int a = i < v1.length ? StringUtils.toInt(v1[i]) : 0;
            int b = i < v2.length ? StringUtils.toInt(v2[i]) : 0;
            if (a != b) return a > b;
        }
        return false;
    }
}
