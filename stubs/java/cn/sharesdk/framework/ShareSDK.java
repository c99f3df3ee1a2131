// Stand-in for ShareSDK's entry point: one Platform per name; tests set the user's answer and account, and read what was shared.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    /** "complete", "error" or "cancel": how the user answers sign-in and share. */
    public static String answer = "cancel";
    public static String userId = "", userName = "", userIcon = "";
    public static Platform.ShareParams lastShared;
    public static String lastSharedTo;
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /**
     * Does nothing here, whereas ShareSDK loads the app key and platform settings before any
     * platform is used.
     */
    public static void initSDK(Context context) { }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (SinaWeibo.NAME.equals(name)) p = new SinaWeibo();
            else if (QQ.NAME.equals(name)) p = new QQ();
            else if (Wechat.NAME.equals(name)) p = new Wechat();
            else if (WechatMoments.NAME.equals(name)) p = new WechatMoments();
            else return null;
            platforms.put(name, p);
        }
        return p;
    }
}
