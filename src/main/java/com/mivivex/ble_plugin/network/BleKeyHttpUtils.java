/*
 * Makes blocking HTTP calls and packs each outcome into a BleKeyHttpResult, which RequestThread
 * hands to a listener. doRequest and doRequestGet load a PKCS12 client certificate from the app
 * assets into a TLS context, attach the shared Authorization token, and read the body only on
 * status 200. doRequest sends a JSON body, while doRequestGet issues a plain GET. upLoadFile
 * streams one local file as a multipart/form-data POST. Every caught exception becomes an error
 * message through showErrorMsg, and RequestThread picks the method from the "Method" entry of its
 * parameter map.
 */
package com.mivivex.ble_plugin.network;

import android.text.TextUtils;
import android.util.MalformedJsonException;

import com.mivivex.ble_plugin.app.SdkMyApp;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpOnResponseListener;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpResult;
import com.mivivex.ble_plugin.network.utils.BleKeyLogUtils;
import com.mivivex.ble_plugin.network.utils.BleKeyNetworkUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BleKeyHttpUtils {

    /**
     * @Description 发送http请求
     */
    public static BleKeyHttpResult<String> doRequest(Map<String, String> httpObject) {
        // A null map yields null rather than a result object. RequestThread passes that null
        // straight on, and getHttpResult treats it as onError.
        if (null == httpObject) {
            return null;
        }
        // Every other path returns this object: data is set on status 200, and an error message is
        // set otherwise or on any exception.
        BleKeyHttpResult<String> baseResult = new BleKeyHttpResult<>();

        String baseUrl = null;
        String method = null;
        String body = null;
        HttpsURLConnection connection = null;
        DataOutputStream out = null;
        String result = "";
        int code = 0;
        try {
            // 指定证书 KeyStore，一种用于管理和存储证书的数据库
            // 1.密钥的生成和管理,2.信任证书存储,3.密钥和证书的打包,4.密钥的密码保护,5.跨平台支持
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The keystore is loaded from the assets again on every call, before any network work
            // starts.
            keyStore.load(SdkMyApp.getInstance().getAssets().open("clientble.p12"), ("<keystore-password>").toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password must unlock both the keystore and the private key inside it,
            // because kmf.init uses it for key recovery.
            kmf.init(keyStore,("<keystore-password>").toCharArray());

            // 实例化上下文并指定 SSLSocketFactory
            SSLContext sslContext  = SSLContext.getInstance("TLS");
            // Null trust managers make the server check fall back to the platform's default trust
            // store. The key managers supply the client certificate during the handshake.
            sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());
            // This sets the process-wide default, which affects every HttpsURLConnection opened
            // afterwards, not just this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // Keys are case-sensitive. A missing "url" makes new URL throw, and that ends in
            // showErrorMsg.
            baseUrl = httpObject.get("url");
            method = httpObject.get("Method");
            body = httpObject.get("body");

            URL url = new URL(baseUrl);
            // The cast requires an https url. An http url yields a plain HttpURLConnection and a
            // ClassCastException, which is reported through showErrorMsg.
            connection = (HttpsURLConnection) url.openConnection();
            // 指定作用请求的sslSocketFactory
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setRequestMethod(method);
            //timeout
            connection.setReadTimeout(BleKeyConstants.DEFAULT_TIMEOUT);// 读取超时的时间，这里设置为20秒
            connection.setConnectTimeout(BleKeyConstants.DEFAULT_TIMEOUT);
            connection.setDoOutput(true);// 使用 URL 连接进行输出
            connection.setDoInput(true);// 使用 URL 连接进行输入
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            //设置请求体的类型是文本类型
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("Authorization", BleKeyConstants.BLE_TOKEN);

            // A null, empty or whitespace-only body is not written at all, so no request entity is
            // sent.
            if(body != null && !"".equals(body.trim())){
                out = new DataOutputStream(connection.getOutputStream());
                // 发送请求参数
                out.write(body.getBytes(StandardCharsets.UTF_8));
                // 缓冲数据
                out.flush();
                // 关闭数据输出流
                out.close();
            }
            // 获得响应码;
            code = connection.getResponseCode();
            // 根据响应码判断是否连接成功
            if (200 == code) {
                // Only 200 counts as success, so 201 or 204 go to the error branch.
                baseResult.isBizSucceed(true);
                // getResponseDataString closes the input stream after reading it.
                result = getResponseDataString(connection.getInputStream());
                baseResult.setData(result);
            } else {
                baseResult.isBizSucceed(false);
                // For example, a 404 with message "Not Found" gives "errorCode:404Not Found", with
                // no separator.
                baseResult.setErrorMsg("errorCode:" + code + connection.getResponseMessage());
            }
        } catch (Exception e) {
            // Failures in certificate loading, connecting, writing or reading the status all land
            // here. Flags set before the failure are kept, and an error message is added.
            showErrorMsg(baseResult, e);
        } finally {
            // The stream was already closed after a normal write. This second close covers an
            // exception thrown during write or flush.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return baseResult;
    }


    /**
     * @Description 发送http请求
     */
    public static BleKeyHttpResult<String> doRequestGet(Map<String, String> httpObject) {
        if (null == httpObject) {
            return null;
        }
        BleKeyHttpResult<String> baseResult = new BleKeyHttpResult<>();

        String baseUrl = null;
        HttpsURLConnection connection = null;
        String result = "";
        int code = 0;
        try {
            // 指定证书 KeyStore，一种用于管理和存储证书的数据库
            // 1.密钥的生成和管理,2.信任证书存储,3.密钥和证书的打包,4.密钥的密码保护,5.跨平台支持
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(SdkMyApp.getInstance().getAssets().open("clientble.p12"), ("<keystore-password>").toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore,("<keystore-password>").toCharArray());

            // 实例化上下文并指定 SSLSocketFactory
            SSLContext sslContext  = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // Only "url" is read, so query parameters must already be encoded in it. No body or
            // JSON headers are sent.
            baseUrl = httpObject.get("url");

            URL url = new URL(baseUrl);
            BleKeyLogUtils.d("doRequestGet---",url.toString());
            BleKeyLogUtils.d("doRequestGet---",httpObject.toString() +" --params-- ");
            connection = (HttpsURLConnection) url.openConnection();
            // 指定作用请求的sslSocketFactory
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            // GET is always used here, whatever the map's "Method" says.
            connection.setRequestMethod("GET");

            //timeout
            connection.setReadTimeout(BleKeyConstants.DEFAULT_TIMEOUT);// 读取超时的时间，这里设置为20秒
            connection.setConnectTimeout(BleKeyConstants.DEFAULT_TIMEOUT);

            connection.setRequestProperty("Authorization", BleKeyConstants.BLE_TOKEN);
            // 获得响应码;
            code = connection.getResponseCode();
            // 根据响应码判断是否连接成功
            if (200 == code) {
                baseResult.isBizSucceed(true);
                result = getResponseDataString(connection.getInputStream());
                baseResult.setData(result);
            } else {
                baseResult.isBizSucceed(false);
                baseResult.setErrorMsg("errorCode:" + code + connection.getResponseMessage());
            }
        } catch (Exception e) {
            // Same error mapping as doRequest. The result carries no data, only a message.
            showErrorMsg(baseResult, e);
        }
        return baseResult;
    }



    /**
     * @Description 发送http请求
     */
    public static BleKeyHttpResult<String> upLoadFile(Map<String, String> httpObject) {
        if (null == httpObject) {
            return null;
        }
        BleKeyHttpResult<String> baseResult = new BleKeyHttpResult<>();

        // Removing the dashes from a random UUID leaves a 32-character boundary, which is unlikely
        // to occur inside the file bytes.
        String boundary = UUID.randomUUID().toString().replace("-","");
        String baseUrl = null;
        String imgPath = null;
        HttpURLConnection connection = null;
        String result = "";
        int code = 0;
        try {
            baseUrl = httpObject.get("url");
            imgPath = httpObject.get("imgPath");

            URL url = new URL(baseUrl);
            // No client certificate or per-connection factory is set here. An https url still
            // picks up the process default factory if doRequest or doRequestGet installed one
            // earlier.
            connection =  (HttpURLConnection)url.openConnection();
            //timeout
            connection.setReadTimeout(BleKeyConstants.DEFAULT_TIMEOUT);// 读取超时的时间，这里设置为20秒
            connection.setConnectTimeout(BleKeyConstants.DEFAULT_TIMEOUT);

            connection.setDoOutput(true);// 使用 URL 连接进行输出
            connection.setDoInput(true);// 使用 URL 连接进行输入

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // The file name sent to the server is randomised and always ends in .jpg, whatever the
            // local file is called.
            String fileName =  "kdwl" + (int)(Math.random() * 1000000) + ".jpg";
            String BOUNDARY = "--" + boundary;
            StringBuilder stringBuilder = new StringBuilder(BOUNDARY);
            stringBuilder.append("\r\n");
            stringBuilder.append("Content-Disposition: form-data; name=file; filename=");
            stringBuilder.append(fileName);
            stringBuilder.append("\r\n");
            stringBuilder.append("Content-Type:");
            // A null "imgPath" makes new File throw NullPointerException, which showErrorMsg
            // reports.
            File file = new File(imgPath);
            String mime = "";
            String name = file.getName();
            // The suffix checks are case-sensitive, so "photo.PNG" and "photo.jpeg" both fall
            // through to application/octet-stream.
            if(name.endsWith(".png")){
                mime = "image/png";
            }
            if(name.endsWith(".jpg")){
                mime = "image/jpg";
            }
            if(name.endsWith(".gif")){
                mime = "image/gif";
            }
            if(name.endsWith(".bmp")){
                mime = "image/bmp";
            }
            if(mime.equals("")){
                mime = "application/octet-stream";
            }
            // 文件类型
            stringBuilder.append(mime);
            stringBuilder.append("\r\n").append("\r\n");
            byte[] fileHeader = stringBuilder.toString().getBytes(StandardCharsets.UTF_8);
            byte[] fileFoot = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the exact bytes written. The footer is "\r\n--" (4)
            // plus the 32-character boundary plus "--\r\n" (4), which is 40 bytes, so a 1000-byte
            // file with a 150-byte header gives 1190.
            long fileLength = file.length() + fileHeader.length + fileFoot.length;
            connection.setRequestProperty("Content-Length", String.valueOf(fileLength));
            connection.setRequestProperty("Authorization", BleKeyConstants.BLE_TOKEN);

            // 流用完记得关
            try (OutputStream outputStream = connection.getOutputStream();
                 FileInputStream fileInputStream = new FileInputStream(file)) {
                // The write order is fixed: part header, then the file in 1024-byte chunks, then
                // the closing boundary. Both streams are closed before the status code is read.
                outputStream.write(fileHeader);
                int bytes = 0;
                byte[] bufferOut = new byte[1024];
                while ((bytes = fileInputStream.read(bufferOut)) != -1) {
                    outputStream.write(bufferOut, 0, bytes);
                }
                outputStream.write(fileFoot);
            }

            // 获得响应码;
            code = connection.getResponseCode();
            // 根据响应码判断是否连接成功
            if (200 == code) {
                baseResult.isBizSucceed(true);
                result = getResponseDataString(connection.getInputStream());
                baseResult.setData(result);
            } else {
                baseResult.isBizSucceed(false);
                baseResult.setErrorMsg("errorCode:" + code + connection.getResponseMessage());
            }
        } catch (Exception e) {
            showErrorMsg(baseResult, e);
        } finally {
            // The connection is released whether the upload succeeded or threw.
            if (null != connection) {
                connection.disconnect();
            }
        }
        return baseResult;
    }


    /**
     * 网络请求线程
     */
    public static class RequestThread extends Thread {
        /**
         * Must be non-null, because run reads "Method" without checking.
         */
        private final Map<String, String> params;
        private final BleKeyHttpOnResponseListener listener;
        /**
         * A zero-length array used only as a monitor, so the cancel check and the callback happen
         * together.
         */
        private final byte[] lock = new byte[0];
        /**
         * Read under the lock just before each callback. When it is true, the finished result is
         * dropped and the listener is not called.
         */
        private boolean isCancel = false;

        public RequestThread(Map<String, String> params, BleKeyHttpOnResponseListener listener) {
            this.params = params;
            this.listener = listener;
        }

        /**
         * The "Method" value must be exactly "POST", "GET" or "FILE", in that case. Anything else,
         * including a missing value, delivers null to the listener. The listener runs on this
         * background thread.
         */
        public void run() {
            if(TextUtils.equals(params.get("Method"),"POST")){
                // The blocking request runs outside the lock. Only the cancel check and the
                // callback are held together.
                BleKeyHttpResult<String> baseResult = doRequest(params);
                synchronized (lock) {
                    if (!isCancel) {
                        listener.onResponse(baseResult);
                    }
                }
            }else if(TextUtils.equals(params.get("Method"),"GET")){
                BleKeyHttpResult<String> baseResult = doRequestGet(params);
                synchronized (lock) {
                    if (!isCancel) {
                        listener.onResponse(baseResult);
                    }
                }
            }else if(TextUtils.equals(params.get("Method"),"FILE")){
                BleKeyHttpResult<String> baseResult = upLoadFile(params);
                synchronized (lock) {
                    if (!isCancel) {
                        listener.onResponse(baseResult);
                    }
                }
            }else{
                // 未知的请求方式，回调空结果
                synchronized (lock) {
                    if (!isCancel) {
                        listener.onResponse(null);
                    }
                }
            }
        }
    }

    /**
     * Reads the body line by line with the platform default charset and drops the line breaks, so
     * multi-line JSON is joined into one line. A read error returns whatever was read so far.
     */
    private static String getResponseDataString(InputStream inputStream) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close is tried on its own, so a failure in one does not skip the others.
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Connectivity is checked first, so while offline even a timeout or a JSON error is reported
     * as NETWORK_ERROR.
     */
    private static void showErrorMsg(BleKeyHttpResult<String> baseResult, Exception e) {
        String msg;
        if (!BleKeyNetworkUtils.isConnected()) {
            msg = BleKeyConstants.NETWORK_ERROR;
        } else if (e instanceof SocketTimeoutException) {
            msg = BleKeyConstants.NETWORK_TIMEOUT;
        } else if (e instanceof MalformedJsonException) {
            msg = BleKeyConstants.DATA_JSON_ERROR;
        } else {
            // Other exceptions append their own message, such as the ClassCastException from an
            // http url. A null message appends the text "null".
            msg = BleKeyConstants.REQUEST_ERROR + e.getMessage();
        }
        baseResult.setErrorMsg(msg);
    }

}
