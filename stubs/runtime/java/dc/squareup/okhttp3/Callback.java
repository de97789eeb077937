package dc.squareup.okhttp3;

import java.io.IOException;

/**
 * Stand-in for the uni-app runtime's bundled OkHttp (package dc.squareup.okhttp3): hands on to
 * com.squareup.okhttp3:okhttp.
 */
public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
