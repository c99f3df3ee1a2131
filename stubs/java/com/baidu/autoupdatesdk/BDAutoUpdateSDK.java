// Stand-in for the Baidu auto-update SDK entry points (no download or install).
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
    /**
     * Both calls are empty here, so no package is downloaded or installed and the download
     * callback never runs, unlike the SDK.
     */
    public static void cpUpdateInstall(Context context, String apkPath) { }
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) { }
}
