package com.mivivex.ble_plugin.network.netcallback;

/**
 * The outcome of one request: the response body, or the error text.
 */
public class BleKeyHttpResult<T> {

    private T data;
    private String errorMsg;
    /**
     * Starts true; once any step reports false it stays false.
     */
    private boolean bizSucceed = true;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Folds one step's outcome into the result and tells whether every step so far succeeded: the
     * request records its HTTP outcome, and a reader asking with true learns whether it held.
     */
    public boolean isBizSucceed(boolean succeed) {
        // E.g. true, then false, then true gives false.
        bizSucceed = bizSucceed && succeed;
        return bizSucceed;
    }
}
