package dc.squareup.okhttp3;

/**
 * Stand-in for the uni-app runtime's bundled OkHttp (package dc.squareup.okhttp3): hands on to
 * com.squareup.okhttp3:okhttp.
 */
public class Request {

    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {

        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
