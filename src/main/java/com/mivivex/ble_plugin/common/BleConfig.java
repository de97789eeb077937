package com.mivivex.ble_plugin.common;

/**
 * Timings of the link (milliseconds) and the advertised name of the device to look for.
 */
public class BleConfig {

    /**
     * Created when the class loads; one config for the whole process.
     */
    private static final BleConfig instance = new BleConfig();

    /**
     * Wait for a connection before it counts as timed out, then retry this many times.
     */
    private int connectTimeout = 10000;
    /**
     * With these defaults a failing connection takes up to 4 attempts: 4 × 10 s waiting plus 3 × 1
     * s between retries, 43 s in all.
     */
    private int connectRetryCount = 3;
    private int connectRetryInterval = 1000;
    /**
     * Wait for a command's reply before it counts as timed out, then write it again this many
     * times.
     */
    private int operateTimeout = 5000;
    /**
     * Zero: a command is written once and not repeated after a timeout.
     */
    private int operateRetryCount = 0;
    private int operateRetryInterval = 1000;
    /**
     * Delay between service discovery and the handshake.
     */
    private int checkTime = 500;
    private int scanTimeout = 20000;
    private int scanRepeatInterval = 0;
    /**
     * Null until setDevName is called.
     */
    private String devName;

    private BleConfig() {
    }

    public static BleConfig getInstance() {
        return instance;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public int getOperateRetryCount() {
        return operateRetryCount;
    }

    public int getOperateRetryInterval() {
        return operateRetryInterval;
    }

    public int getCheckTime() {
        return checkTime;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public int getScanRepeatInterval() {
        return scanRepeatInterval;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }
}
