// The project's repackaged android-async-http AsyncHttpResponseHandler, handing on to loopj 1.4.4 (callbacks on the main Looper).
package http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    @Override
    protected void sendMessage(final Message msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleMessage(msg);
            }
        });
    }
}
