package dc.squareup.okhttp3;

/**
 * Stand-in for the uni-app runtime's bundled OkHttp (package dc.squareup.okhttp3): hands on to
 * com.squareup.okhttp3:okhttp.
 */
public class OkHttpClient {

    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}
