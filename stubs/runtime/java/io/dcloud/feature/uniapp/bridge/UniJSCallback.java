package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime SDK: a JS callback. invoke delivers once and releases the
 * callback; invokeAndKeepAlive keeps it for later calls.
 */
public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
