// Stand-in for the Baidu auto-update SDK's update description bean.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
