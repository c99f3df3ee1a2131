// The project's repackaged android-async-http AsyncHttpClient, handing on to loopj 1.4.4.
package http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
