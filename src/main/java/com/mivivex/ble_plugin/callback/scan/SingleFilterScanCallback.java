/*
 * Runs a BLE scan that stops at the first advertiser that passes two checks: its name equals
 * BleConfig's device name, and its first manufacturer data entry, written as hex with the first
 * character dropped, equals the mchId given to setMchId. Calling scan() starts or stops the scan
 * depending on the isScan flag set beforehand. When starting, it arms either a one-shot timeout
 * or, if no timeout is configured, a repeating stop-and-restart task on a main-thread handler. A
 * match clears those pending tasks, stops the scanner and reports the device, while a timeout
 * without a match reports onScanTimeout.
 */
package com.mivivex.ble_plugin.callback.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.common.BleConfig;
import com.mivivex.ble_plugin.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SingleFilterScanCallback extends ScanCallback {
    /**
     * Runs the timeout and restart tasks on the main looper. Calling
     * removeCallbacksAndMessages(null) on it cancels both kinds of task at once.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set before calling scan(): true starts a scan and false stops one.
     */
    protected boolean isScan = true;
    protected boolean isScanning = false;

    /**
     * Only a match sets this. The timeout task reads it to decide whether to report onScanTimeout.
     */
    protected boolean hasFound = false;

    protected IScanCallback scanCallback;
    /**
     * Taken once from the shared adapter in the constructor. The null checks below cover the case
     * where the adapter returned no scanner.
     */
    BluetoothLeScanner mBLEScanner = null;

    private String mchId, deviceMac;
    /**
     * Holds the addresses already handled during this object's lifetime. Nothing here clears it,
     * so the set carries over into later scans run by the same object.
     */
    private Set<String> deviceMacs = new HashSet<>();

    /**
     * A null callback fails fast here, because both the match path and the timeout path call into
     * it.
     */
    public SingleFilterScanCallback(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
        if (this.scanCallback == null) {
            throw new NullPointerException("this scanCallback is null!");
        }

        if (mBLEScanner == null) {
            mBLEScanner = KDBTFuncManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner();
        }
    }

    public SingleFilterScanCallback setScan(boolean isScan) {
        this.isScan = isScan;
        return this;
    }

    public boolean isScanning() {
        return isScanning;
    }

    public void scan() {
        if (isScan) {
            // A second scan() while one is active returns early, so it never arms a second timer.
            if (isScanning) {
                return;
            }

            // A positive timeout takes priority. The repeat interval is used only when the timeout
            // is zero or negative, and with neither set, the scan runs until it is stopped or a
            // match is found.
            if (BleConfig.getInstance().getScanTimeout() > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 扫描时间到时但还是没搜索到设备而停止扫描，则回调此函数
                        // 超时停止搜索
                        isScanning = false;

                        if (mBLEScanner != null) {
                            try {
                                if (mBLEScanner != null) {
                                    mBLEScanner.stopScan(SingleFilterScanCallback.this); //扫描结果监听回调
                                }
                            } catch (Exception e) {
                                // 忽略停止扫描时的异常
                            }
                        }
                        // A match removes this task before it can run, so in practice this report
                        // fires only for a scan that found nothing.
                        if (!hasFound) {
                            scanCallback.onScanTimeout();
                        }
                    }
                }, BleConfig.getInstance().getScanTimeout());
            } else if (BleConfig.getInstance().getScanRepeatInterval() > 0) {
                ////扫描间隔
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isScanning = false;

                        // Each interval, the scanner is stopped and started again, which begins a
                        // fresh scan. Example: with an interval of 5000 ms, the scanner restarts
                        // at 5 s, 10 s, 15 s and so on.
                        if (mBLEScanner != null) {
                            mBLEScanner.stopScan(SingleFilterScanCallback.this);
                        }

                        isScanning = true;
                        if (mBLEScanner != null) {
                            mBLEScanner.startScan(SingleFilterScanCallback.this);
                        }

                        // Reposts itself, so the scan restarts every interval until the scan is
                        // stopped or the device is found.
                        handler.postDelayed(this, BleConfig.getInstance().getScanRepeatInterval());
                    }
                }, BleConfig.getInstance().getScanRepeatInterval());
            }
            isScanning = true;
            // This is reset for every new scan, so an earlier match cannot suppress the next
            // timeout report.
            hasFound = false;
            //开始扫描
            if (mBLEScanner != null) {
                mBLEScanner.startScan(this); //扫描结果监听回调
            }
        } else {
            isScanning = false;
            // Drops the pending timeout or repeat task, so a stopped scan stays stopped.
            handler.removeCallbacksAndMessages(null);
            if (mBLEScanner != null) {
                mBLEScanner.stopScan(this);
            }
        }
    }

    public SingleFilterScanCallback setMchId(String mchId) {
        this.mchId = mchId;
        return this;
    }

    public ScanCallback setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;

        return this;
    }

    /*****
     * 设备扫描回调
     *****/
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        // Advertisers with no name are skipped before any other check.
        String devName = result.getDevice().getName();
        if (devName == null) return;
        if (devName.equals(BleConfig.getInstance().getDevName())) {
            Log.e("-----------ww", devName + "--" + BleConfig.getInstance().getDevName());
            for (String macAddr : deviceMacs) {
                if (macAddr.equals(result.getDevice().getAddress())) {
                    return;  //如果已经扫描到改mac地址的设备，则忽略
                }
            }
            // The address is recorded before the data check. Each address therefore gets one
            // chance per callback object, whether or not its manufacturer data matches.
            deviceMacs.add(result.getDevice().getAddress());
            SparseArray<byte[]> manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData();
            // Only the first manufacturer entry by index is compared. An advertiser with no
            // manufacturer data is dropped, and its address still stays in deviceMacs.
            if (manufacturerSpecificData.size() > 0) {
                byte[] data = manufacturerSpecificData.valueAt(0);
                String originData = StringUtils.byte2HexStr(data);
                // 去掉首个字符后与商户号比对
                String mchIdData = originData.substring(1);
                // setMchId must have been called before a result with a matching name arrives,
                // because mchId is dereferenced here.
                if (mchId.equals(mchIdData)) {
                    isScanning = false;
                    hasFound = true;
                    // Clearing the handler cancels the timeout task, so onScanTimeout is not sent
                    // after onDeviceFound, and it also stops any repeat task from restarting the
                    // scan.
                    handler.removeCallbacksAndMessages(null);
                    if (mBLEScanner != null) {
                        mBLEScanner.stopScan(this);
                    }
                    scanCallback.onDeviceFound(result.getDevice());
                }
            }
        }
    }

    /**
     * Batch results are not examined here. Matches arrive only through onScanResult.
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    /**
     * A failed start is not forwarded to scanCallback. Only the timeout task, if one was armed,
     * reports back.
     */
    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }
}
