// Stand-in for ShareSDK's Platform: sign-in and share report ShareSDK.answer through the listener on the main Looper.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    public static class ShareParams {
        public String title, text, url;

        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        /**
         * Drops the image in this stub, whereas ShareSDK sends it with the shared post.
         */
        public void setImageData(Bitmap imageData) { }
        public void setUrl(String url) { this.url = url; }
        /**
         * Ignored here, whereas ShareSDK uses it to choose the kind of share, such as a web page.
         */
        public void setShareType(int shareType) { }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public PlatformDb getDb() { return db; }
    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }
    /**
     * Ignored here, whereas ShareSDK uses it to turn off sign-in through the platform's own client
     * app.
     */
    public void SSOSetting(boolean disable) { }

    public void removeAccount() {
        db.userId = db.userName = db.userIcon = null;
    }

    public void showUser(String account) {
        final HashMap<String, Object> res = new HashMap<String, Object>();
        if ("complete".equals(ShareSDK.answer)) {
            db.userId = ShareSDK.userId;
            db.userName = ShareSDK.userName;
            db.userIcon = ShareSDK.userIcon;
            res.put("nickname", ShareSDK.userName);
            res.put("figureurl_qq_2", ShareSDK.userIcon);
        }
        report(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        ShareSDK.lastShared = params;
        ShareSDK.lastSharedTo = name;
        report(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void report(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        final String answer = ShareSDK.answer;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("complete".equals(answer)) l.onComplete(Platform.this, action, res);
                else if ("error".equals(answer)) l.onError(Platform.this, action, new Throwable(name + " is not available"));
                else l.onCancel(Platform.this, action);
            }
        });
    }
}
