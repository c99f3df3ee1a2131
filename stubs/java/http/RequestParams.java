// The project's repackaged android-async-http RequestParams, handing on to loopj 1.4.4.
package http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
