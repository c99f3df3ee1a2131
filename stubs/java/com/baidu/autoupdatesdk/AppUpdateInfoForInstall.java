// Stand-in for the Baidu auto-update SDK's downloaded-package bean.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private String installPath;

    /**
     * Always null in this stub, whereas the SDK gives the path of an already downloaded package.
     */
    public String getInstallPath() {
        return installPath;
    }
}
