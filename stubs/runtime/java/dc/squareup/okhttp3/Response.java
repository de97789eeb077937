package dc.squareup.okhttp3;

/**
 * Stand-in for the uni-app runtime's bundled OkHttp (package dc.squareup.okhttp3): hands on to
 * com.squareup.okhttp3:okhttp.
 */
public class Response {

    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public okhttp3.ResponseBody body() {
        return response.body();
    }
}
