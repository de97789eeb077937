/*
 * Fetches a URL on a new thread and writes the body to a file. It hands progress and the final
 * outcome to the main thread through one shared Handler. Percent updates are posted only when the
 * value changes, and 100 is always reported before success. Any exception, including a non-200
 * status, ends in onFailure with code 1011 and the exception message.
 */
package com.mivivex.ble_plugin.utils;

import android.os.Handler;
import android.os.Looper;

import com.mivivex.ble_plugin.callback.IKDBleCallBack;
import com.mivivex.ble_plugin.callback.IfirmwareUpgradeCallBack;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a file off the main thread, reporting progress in percent and then the result, both on
 * the main thread.
 */
public class UploadDownloadUtils {

    private static final UploadDownloadUtils instance = new UploadDownloadUtils();
    /**
     * Bound to the main looper, so every callback runs there rather than on the download thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UploadDownloadUtils getInstance() {
        return instance;
    }

    /**
     * Saves url into path/fileName. A failure reports code 1011 with the reason.
     */
    public void downloadDocument(String path, String fileName, String url, IfirmwareUpgradeCallBack back, IKDBleCallBack callBack) {
        new Thread(() -> {
            Map<String, Object> map = new HashMap<>();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(BleKeyConstants.DEFAULT_TIMEOUT);
                connection.setReadTimeout(BleKeyConstants.DEFAULT_TIMEOUT);
                // A non-200 status becomes an exception, so it takes the same failure path as
                // network and file errors.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                // The length is -1 when the server sends none; in that case every step reports 0
                // percent.
                long total = connection.getContentLengthLong();
                File file = new File(path, fileName);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int last = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // For example, with 200 bytes in total and 50 written, 50 × 100 / 200
                        // gives 25. Comparing against last skips repeated values.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != last) {
                            last = percent;
                            handler.post(() -> back.onProgress(percent));
                        }
                    }
                    // When the length was unknown, or the last step rounded below 100, 100 is
                    // still posted. All of this happens before onSuccess is posted.
                    if (last != 100) {
                        handler.post(() -> back.onProgress(100));
                    }
                }
                // On success the map is empty.
                handler.post(() -> callBack.onSuccess(map));
            } catch (Exception e) {
                map.put("code", 1011);
                map.put("message", "固件下载失败:" + e.getMessage());
                handler.post(() -> callBack.onFailure(map));
            } finally {
                if (connection != null) {
                    // Runs on both paths and frees the connection once the streams have closed.
                    connection.disconnect();
                }
            }
        }).start();
    }
}
