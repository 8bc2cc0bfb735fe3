/*
 * Singleton that checks whether a newer package exists, downloads it to Constants.apkFilePath and
 * opens the system installer. checkUpdate stores the context and url, and downloadUpdate uses that
 * url. install needs both the file and the stored context.
 */
package com.ixvilia.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.ixvilia.Constants;
import com.ixvilia.widget.AppUtil;
import com.ixvilia.widget.ServerApi;

import org.json.JSONObject;

import java.io.File;

public class UpdateManager {
    private static UpdateManager instance;
    public boolean isUpdating;
    private Context context;
    private String apkUrl;
    private String apkPath;

    public static UpdateManager getInstance() {
        if (instance == null) instance = new UpdateManager();
        return instance;
    }

    public int checkUpdate(Context context, String json) {
        this.context = context;
        try {
            JSONObject o = new JSONObject(json);
            // For example, version_code 12 against installed 11 returns 1 and keeps url; an equal
            // or lower code, or malformed JSON, returns 0.
            if (o.getInt("version_code") > AppUtil.getVersionCode(context)) {
                apkUrl = o.getString("url");
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void downloadUpdate(Context context) {
        apkPath = Constants.apkFilePath;
        // The old file is deleted first, so an earlier package is not taken for the new one.
        new File(apkPath).delete();
        ServerApi.downloadFile(apkUrl, apkPath);
    }

    public boolean isDownloaded() {
        return apkPath != null && new File(apkPath).exists();
    }

    /**
     * Lets install use a file that was obtained without downloadUpdate.
     */
    public void setApkPath(String path) {
        apkPath = path;
    }

    public void install() {
        // Does nothing until a file exists at apkPath.
        if (!isDownloaded()) return;
        // The installer reads the file through its file:// URI.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
