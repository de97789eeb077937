package dc.squareup.okhttp3;

import java.io.IOException;

/**
 * Stand-in for the uni-app runtime's bundled OkHttp (package dc.squareup.okhttp3): hands on to
 * com.squareup.okhttp3:okhttp.
 */
public class Call {

    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    public void enqueue(Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                // Closes the response when onResponse returns; OkHttp leaves that to the callback.
                try (okhttp3.Response r = response) {
                    callback.onResponse(Call.this, new Response(r));
                }
            }
        });
    }
}
