/*
 * Turns a raw HTTP result into one of three callback outcomes, and starts the log-upload request.
 * getHttpResult sends these cases to onError: transport failures, missing bodies, bodies that are
 * not JSON objects, and bodies without code, status or retcode. Bodies whose code or status is
 * "200", or whose retcode is "0", go to onResponse. Other tagged bodies go to onFailed. addUserLog
 * builds POST parameters and hands them to a RequestThread, whose listener gets the result on that
 * worker thread.
 */
package com.mivivex.ble_plugin.network;

import android.text.TextUtils;
import android.util.Log;

import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpOnResponseListener;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpRequestCallBack;
import com.mivivex.ble_plugin.network.netcallback.BleKeyHttpResult;
import com.mivivex.ble_plugin.network.utils.BleKeyLogUtils;
import com.mivivex.ble_plugin.network.utils.BleParamUtils;

import org.json.JSONObject;

public class BleKeyHttpResultUtils {

    private static final String TAG = "Http";

    /**
     * Checks the result in this order: a null result, a transport error message, missing data, and
     * then the JSON body. The callback must be non-null.
     */
    public static void getHttpResult(BleKeyHttpRequestCallBack callBack, BleKeyHttpResult<String> httpResult){
        if (httpResult != null) {
            if (!TextUtils.isEmpty(httpResult.getErrorMsg())) {
                callBack.onError(BleKeyConstants.NETWORK_ERROR_TYPE);
            } else {
                if (httpResult.getData() != null) {
                    try {
                        String jsonData = httpResult.getData().toString();
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // The business-success test comes from the result object itself. When it
                        // returns false, the body is dropped and onError is sent.
                        if (httpResult.isBizSucceed(true)) {
                            // A valid JSON object with none of the three status keys counts as a
                            // network error, not as a business failure.
                            if (TextUtils.isEmpty(jsonData) || (!jsonObject.has("code") && !jsonObject.has("status") && !jsonObject.has("retcode"))) {
                                Log.e("HttpResult--onError",BleKeyConstants.NETWORK_ERROR_TYPE);
                                callBack.onError(BleKeyConstants.NETWORK_ERROR_TYPE);
                            } else {
                                // Keys are tried in the order code, status, retcode. getString
                                // turns numbers into text, so {"code":200} succeeds.
                                // {"code":"1","status":"200"} also succeeds, through the status
                                // branch.
                                if (jsonObject.has("code") && TextUtils.equals("200", jsonObject.getString("code"))) {
                                    Log.e("HttpResult--onResponse",jsonData);
                                    callBack.onResponse(jsonData, null);
                                } else if (jsonObject.has("status") && TextUtils.equals("200", jsonObject.getString("status"))) {
                                    Log.e("HttpResult--onResponse",jsonData);
                                    callBack.onResponse(jsonData, null);
                                } else if (jsonObject.has("retcode") && TextUtils.equals("0", jsonObject.getString("retcode"))) {
                                    Log.e("HttpResult--onResponse",jsonData);
                                    callBack.onResponse(jsonData, null);
                                } else {
                                    // The failure code comes from the first key present. The
                                    // message key is "msg" for code but "message" for the other
                                    // two, so {"code":500,"msg":"busy"} gives
                                    // onFailed("500","busy",body).
                                    Log.e("HttpResult--onFailed",jsonData);
                                    if (jsonObject.has("code")) {
                                        // An absent "msg" or "message" is passed on as "".
                                        callBack.onFailed(jsonObject.getString("code"), jsonObject.optString("msg"), jsonData);
                                    } else if (jsonObject.has("status")) {
                                        callBack.onFailed(jsonObject.getString("status"), jsonObject.optString("message"), jsonData);
                                    } else if (jsonObject.has("retcode")) {
                                        callBack.onFailed(jsonObject.getString("retcode"), jsonObject.optString("message"), jsonData);
                                    }
                                }
                            }
                        } else {
                            callBack.onError(BleKeyConstants.NETWORK_ERROR_TYPE);
                        }
                        // Runs after any of the callbacks above. If a callback throws, this is
                        // skipped and the catch calls onError.
                        BleKeyLogUtils.e(TAG, jsonData);
                    }catch (Exception e){
                        e.printStackTrace();
                        // A body that is not a JSON object.
                        callBack.onError(BleKeyConstants.NETWORK_ERROR_TYPE);
                    }
                } else {
                    Log.e("HttpResult--onError",!TextUtils.isEmpty(httpResult.getErrorMsg()) ? httpResult.getErrorMsg() : BleKeyConstants.NETWORK_ERROR_TYPE);
                    callBack.onError(BleKeyConstants.NETWORK_ERROR_TYPE);
                }
            }
        } else {
            Log.e("HttpResult--onError",BleKeyConstants.NETWORK_ERROR_TYPE);
            callBack.onError(BleKeyConstants.NETWORK_ERROR_TYPE);
        }
    }










    /**
     *添加操做日志
     */
    public static BleKeyHttpUtils.RequestThread addUserLog(final BleKeyHttpOnResponseListener listener, String content) {
        // A null listener starts no request and returns null instead of a thread.
        if (null == listener) {
            return null;
        }

        String url = BleKeyConstants.ADD_USER_LOG;

        // The machine id constant and the content go to BleParamUtils as "name,value" strings, and
        // it builds the map that RequestThread reads.
        BleKeyHttpUtils.RequestThread thread = new BleKeyHttpUtils.RequestThread(BleParamUtils.requestPostParam(url,
                BleParamUtils.getMapJson("mchId," + BleKeyConstants.BLE_MACHINE_ID, "content," + content)), listener);
        // The thread is already running when it is returned. The listener fires on that thread
        // when the request finishes.
        thread.start();
        return thread;
    }
}
