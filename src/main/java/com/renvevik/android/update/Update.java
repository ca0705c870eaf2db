/*
 * Checks for and installs a newer app version. checkUpdate reads the installed versionCode, sends
 * the channel id to the update endpoint, decrypts the reply with BookUtils.decryptThreeDESECB and
 * parses it with Gson. A higher server version opens a dialog whose confirm button calls
 * downloadApk. downloadApk saves the apk in the cache under a name built from the version code,
 * shows progress in a dialog the user cannot dismiss, and opens the package installer on success.
 */
package com.renvevik.android.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvevik.android.R;
import com.renvevik.android.entry.UpdateInfo;
import com.renvevik.android.utils.BookUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 检查新版本：服务器的版本号比安装的大时提示下载并安装新的 apk
 */
public class Update {

    private static final String TAG = "Update";
    private static final String UPDATE_URL = "http://www.edu-portal.example/appupdate/v2/update.do";

    private final Activity mActivity;

    public Update(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param userAsked 用户在设置里点的检查：已是最新版本或检查失败时也给出提示
     */
    public void checkUpdate(final boolean userAsked) throws PackageManager.NameNotFoundException {
        // If the package lookup fails, NameNotFoundException reaches the caller before any request
        // is sent.
        final int versionCode = mActivity.getPackageManager()
                .getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        RequestParams params = new RequestParams(UPDATE_URL);
        params.addBodyParameter("channelid", mActivity.getResources().getString(R.string.suny_channel));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdateInfo info = null;
                try {
                    // Any failure in decryption or parsing leaves info null, which is then handled
                    // as a failed check.
                    info = new Gson().fromJson(BookUtils.decryptThreeDESECB(result), UpdateInfo.class);
                } catch (Exception e) {
                    Log.e(TAG, "checkUpdate: " + e.getMessage(), e);
                }
                // A null reply or a non-zero code goes through the same onError path. Server 12
                // against installed 11 opens the dialog; 11 against 11 shows the up-to-date toast
                // only when userAsked.
                if (info == null || info.getErrorCode() != 0) {
                    onError(null, false);
                } else if (info.getVERSION_CODE() > versionCode) {
                    showUpdateDialog(info);
                } else if (userAsked) {
                    Toast.makeText(mActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Automatic checks fail silently; only a check the user asked for reports the
                // error.
                if (userAsked) {
                    Toast.makeText(mActivity, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showUpdateDialog(final UpdateInfo info) {
        // The reply can arrive after the activity has started finishing. The dialog is skipped
        // then so it is not attached to a closing window.
        if (mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + info.getVERSION_NAME())
                .setMessage(info.getVERSION_DETAIL())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(info);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadApk(UpdateInfo info) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本");
        // The dialog cannot be cancelled, so it stays up until onFinished dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams params = new RequestParams(info.getAPP_LOCATION());
        // Version code 12 gives update_12.apk in the apk cache directory, so repeated downloads of
        // one version share a path.
        params.setSaveFilePath(new File(FileUtil.getCacheDir("apk"), "update_" + info.getVERSION_CODE() + ".apk")
                .getAbsolutePath());
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Skips unknown lengths and avoids dividing by zero: 512 of 2048 bytes gives 25.
                // The multiplication is done in long, so large files do not overflow before the
                // division.
                if (isDownloading && total > 0) {
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File result) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start as a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mActivity, "新版本下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Dismissing here covers success, error and cancel alike.
                progressDialog.dismiss();
            }
        });
    }
}
