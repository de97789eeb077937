/*
 * Keeps one BLE peripheral's GATT connection and its request/reply command exchange. connect()
 * opens the GATT link under a connect timeout, with retries driven by handler messages. Once
 * connected, services are discovered. The fixed service supplies the write, read and notify
 * characteristics, and a handshake write completes the connection when the device's 0x01 reply
 * arrives in onCharacteristicChanged. Each command stores cmdType, cmdStr and bleCallback as the
 * single outstanding request and arms a write timeout. Replies are routed by their first byte and
 * reach the callback only when they match cmdType. When encryption is on, commands carry a
 * sequenceNumber and are AES-encrypted with the session key received during the handshake.
 */
package com.mivivex.ble_plugin.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivivex.ble_plugin.KDManager;
import com.mivivex.ble_plugin.bean.GetBleRssisBean;
import com.mivivex.ble_plugin.bean.GetRssisBean;
import com.mivivex.ble_plugin.bean.IContentStateChangeBean;
import com.mivivex.ble_plugin.ble.KDBTFuncManager;
import com.mivivex.ble_plugin.callback.IBleCallback;
import com.mivivex.ble_plugin.callback.IConnectCallback;
import com.mivivex.ble_plugin.callback.IContentState;
import com.mivivex.ble_plugin.callback.IContentStateChange;
import com.mivivex.ble_plugin.callback.IGetEngineCallback;
import com.mivivex.ble_plugin.callback.IGetRssiCallback;
import com.mivivex.ble_plugin.callback.IRssiCallback;
import com.mivivex.ble_plugin.common.BleConfig;
import com.mivivex.ble_plugin.common.BleExceptionCode;
import com.mivivex.ble_plugin.common.ConnectState;
import com.mivivex.ble_plugin.exception.BleException;
import com.mivivex.ble_plugin.exception.ConnectException;
import com.mivivex.ble_plugin.exception.TimeoutException;
import com.mivivex.ble_plugin.network.constants.BleKeyConstants;
import com.mivivex.ble_plugin.utils.AESEncrypt;
import com.mivivex.ble_plugin.utils.BleAddLogUtil;
import com.mivivex.ble_plugin.utils.BleSetContentUtil;
import com.mivivex.ble_plugin.utils.KDLog;
import com.mivivex.ble_plugin.utils.MD5Util;
import com.mivivex.ble_plugin.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙连接基本入口，可以进行连接、中间write、read等操作
 */
public class DeviceMirror {

    /**
     * Set from byte 2 of each 0x43 reply: true only when that byte equals 0x01.
     */
    private Boolean wgStatus = false ;
    private Boolean isBind = false ;
    /**
     * openSignal and closeSignal default to 10 and 15. Bytes 3 and 4 of a 5-byte 0x43 reply
     * overwrite them, and a 0x43 reply of any other length restores these defaults.
     */
    private int openSignal = 10 ;
    private int closeSignal = 15 ;
    /**
     * Holds a value from setRssi or from byte 3 of a 0x0A report with subtype 0x01. The RSSI that
     * the GATT read returns is passed to bleRssisList and not stored here.
     */
    private int rssi ;
    /**
     * Set true after a byte write with cmdType 3 and false after writing "0300". A 0x03 reply is
     * handed to bleCallback when this is true and otherwise triggers a "4300" write.
     */
    private boolean bindState ;
    /**
     * Appended to encrypted commands and advanced after each accepted encrypted write, wrapping
     * from 65535 to 0. It is reset to 0 on connect success and on disconnect.
     */
    private int sequenceNumber  ;
    /**
     * Type of the command awaiting a reply. Most reply cases drop a packet whose first byte
     * differs from it. It also decides encryption and the timeout length.
     */
    private int cmdType ;
    private final String mchId;
    private String bleSecret;
    /**
     * Last command string. It feeds the request, response and timeout log entries and the timeout
     * log.
     */
    private String cmdStr ;
    /**
     * Chooses what follows service discovery: true sends the handshake directly, false first
     * checks the read characteristic against mchId.
     */
    private boolean foundByScan = true ;
    private IConnectCallback connectCallback;

    private IGetRssiCallback getRssiCallback;
    private IRssiCallback rssiCallback ;
    private IGetEngineCallback iGetEngineCallback ;
    private IBleCallback bleCallback ;
    private IContentState contentState ;
    /**
     * Periodic RSSI read task. It is replaced on each readRemoteRssis call and cancelled on
     * disconnect.
     */
    private TimerTask timerTask ;
    /**
     * Millisecond timestamp of the last write, reused so the request, response and timeout log
     * entries of one command carry the same time.
     */
    private String currentTime ;
    private IContentStateChange contentStateChange ;


    /**
     * Set false by setBackListState, which notifies listeners itself. The disconnect callback then
     * skips its own notification once and sets this back to true.
     */
    private boolean backState = true ;
    /**
     * Reset to 0 by the public connect and by disconnect, and compared with the configured connect
     * retry count in connectFailure.
     */
    private int connectRetryCount ; //连接重试次数
    private int writeDataRetryCount ; //写数据重试次数
    /**
     * Set true when disconnect() runs with a GATT present and false on connect success. It is
     * passed to onDisconnect.
     */
    private boolean isActiveDisconnect ;
    /**
     * Decided by byte 2 of the 0x01 handshake reply (0x01 means plain) and cleared by disconnect.
     */
    private boolean isEncryption ;
    /**
     * Moves CONNECT_INIT → CONNECT_PROCESS → CONNECT_SUCCESS on the 0x01 reply, or ends in
     * CONNECT_TIMEOUT, CONNECT_FAILURE or CONNECT_DISCONNECT.
     */
    private ConnectState connectState = ConnectState.CONNECT_INIT ;
    private final BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * wCharacteristic and rCharacteristic hold the last characteristic in the service that has the
     * WRITE or READ property. A later match overwrites an earlier one.
     */
    private BluetoothGattCharacteristic wCharacteristic;
    private BluetoothGattCharacteristic rCharacteristic;
    private Timer timer ;
    private List<IContentStateChangeBean> backList ;
    private List<GetRssisBean > rssisList ;
    private List<GetBleRssisBean> bleRssisList ;
    private int msnCode ;
    /**
     * Incremented each time the byte write path or bind arms timeout message 2. The reply handler
     * compares it before and after dispatch to tell whether a new command was started meanwhile.
     */
    private int timeoutsSet ; //写指令超时计时次数
    /**
     * Lets the anonymous GATT callback pass this instance to the device mirror pool.
     */
    private final DeviceMirror deviceMirror ;

    /**
     * 连接失败重连机制
     */

    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
                // Posted by connectFailure after the retry interval. The private connect() re-arms
                // timeout 1.
                connect();
            }else  if(msg.what == 6){
                // Posted after discovery (found by scan) or after a matching mchId read. It starts
                // the handshake through the string write path.
                write(bluetoothGatt,"0100");
            }else  if(msg.what == 1){
                // Goes through connectFailure, which either schedules message 5 or reports the
                // failure.
                connectFailure(new TimeoutException());
            }else  if(msg.what == 2){
                Log.e("-------ble","qqqqqqqqqqqqq"+cmdStr);
                writeFailure(new TimeoutException());
            }else  if(msg.what == 7){
                // Resends the bytes still set on wCharacteristic instead of re-encoding cmdStr.
                // The byte path re-arms timeout 2, and for encrypted commands other than types 1
                // and 3 it advances sequenceNumber again.
                write(wCharacteristic.getValue(), cmdStr);
            }
        }
    };

    /**
     * The three listener lists are stored as given, not copied, so the caller's later changes are
     * seen when notifications are sent.
     */
    public DeviceMirror(String mchId, BluetoothDevice device,boolean foundByScan ,List<IContentStateChangeBean> backList,List<GetRssisBean> rssisList,List<GetBleRssisBean> bleRssisList ){
        deviceMirror = this ;
        this.bluetoothDevice = device;
        this.mchId = mchId;
        this.foundByScan = foundByScan ;
        this.backList = backList ;
        this.rssisList = rssisList ;
        this.bleRssisList = bleRssisList ;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Boolean  getBind(){
        return  isBind;
    }

    public void setBind(Boolean  bind){
        isBind = bind;
    }

    public Boolean getWgStatus() {
        return wgStatus;
    }

    public void setWgStatus(Boolean wgStatus) {
        this.wgStatus = wgStatus;
    }

    public int getOpenSignal() {
        return openSignal;
    }

    public void setOpenSignal(int openSignal) {
        this.openSignal = openSignal;
    }

    public int getCloseSignal() {
        return closeSignal;
    }

    public void setCloseSignal(int closeSignal) {
        this.closeSignal = closeSignal;
    }

    /**
     * Replaces the list reference. It takes effect at the next connect or disconnect notification.
     */
    public void setBackList( List<IContentStateChangeBean> list){
        backList = list ;
    }

    /**
     * Returns this for chaining. bleSecret decrypts the 16-byte handshake packet and the key
     * carried in the 0x01 reply, so it must be set before connecting.
     */
    public DeviceMirror setBleSecret(String bleSecret) {
        this.bleSecret = bleSecret;
        return this ;
    }

    public void setRssisList(List<GetRssisBean> list ){
        rssisList = list ;
    }

    public void setBleRssisList(List<GetBleRssisBean> list ){
        bleRssisList = list ;
    }

    /**
     * 一键连接核心方法
     *
     * @param connectCallback
     */
    public synchronized void connect(IConnectCallback connectCallback) {


        // A second connect while connected or connecting is refused. The new callback is failed
        // and not stored, and state 2 is reported.
        if (connectState == ConnectState.CONNECT_SUCCESS || connectState == ConnectState.CONNECT_PROCESS) { //避免反复调用连接操作
            KDLog.e("this connect state is connecting, connectSuccess or current retry count less than config connect retry count.");
            connectCallback.onConnectFailure(new BleException(BleExceptionCode.CONNECT_ERR,"设备已被他人连接"));
            KDBTFuncManager.getInstance().setState(2);
            return;
        }

        // Drops any pending timeout, retry or handshake message from an earlier attempt, so a
        // stale message 1 or 5 cannot act on the new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        this.connectCallback = connectCallback;
        // Each public connect starts with the full retry budget from BleConfig.
        connectRetryCount = 0;

        // 开始连接
        connect();

    }
    /**
     * The value arrives in onCharacteristicRead. It needs the bluetoothGatt and rCharacteristic
     * set during service discovery.
     */
    public void  read(  ) {
        bluetoothGatt.readCharacteristic(rCharacteristic);

    }

    public void write(int cmdType,String cmdStr, IBleCallback bleCallback) {
        // The request is logged before the null checks, so a call with a null command or callback
        // still leaves a log entry.
        currentTime = String.valueOf(System.currentTimeMillis()) ;
        BleAddLogUtil.addUserLog(BleSetContentUtil.setJsonStr(currentTime,cmdStr, "4",""));
        if (cmdStr == null || bleCallback == null) {
            return;
        }
        // These three fields become the outstanding request that reply dispatch, the timeout and
        // retry read.
        this.cmdType = cmdType ;
        this.bleCallback = bleCallback;
        this.cmdStr = cmdStr;
        if(isEncryption){
            // Types 3 and 1 go as raw hex bytes even in encrypted mode and do not advance
            // sequenceNumber in the byte write path.
            if(cmdType ==3 || cmdType ==1  ){
                byte[] bytes = AESEncrypt.hex2byte(cmdStr) ;
                writeData(bytes,cmdStr);
            }else{
                // With sequenceNumber 5, cmdFormat receives cmdStr followed by
                // paddedHexStrings("5"). The result is then AES-encrypted with the session key.
                String msnStr = StringUtils.cmdFormat(cmdStr + StringUtils.paddedHexStrings( String.valueOf(sequenceNumber))) ;
                Log.e("------------0",sequenceNumber+"-"+msnStr);

                byte[] msnbyte = AESEncrypt.encryptByte( msnStr,BleKeyConstants.BLE_MD5_KEY);
                Log.e("------------11",msnStr+"-"+ StringUtils.byte2HexStr(msnbyte));
                writeData(msnbyte,cmdStr);
            }

        }else{
            byte[] bytes = AESEncrypt.hex2byte(cmdStr) ;
            writeData(bytes,cmdStr);

        }

    }


    /**
     * 写数据核心方法
     *
     * @param data
     * @param cmdStr
     */
    public void writeData(final byte[] data, final String cmdStr) {

        if (data == null) {
            KDLog.e("this data is null or length beyond 20 byte.");
            return;
        }

        if (wCharacteristic == null) {
            return;
        }

        if (bluetoothGatt == null) {
            return;
        }

        // Each new command gets the full write retry budget, counted by writeFailure.
        writeDataRetryCount = 0;
        write(data, cmdStr);

    }
    public void  bind(String cmd,IBleCallback callback){
        bleCallback =  callback ;

        // The string write path arms no timeout, so bind arms timeout 2 itself and counts it in
        // timeoutsSet.
        if (handler != null) {
            handler.removeMessages(2  );
            long maxTime = BleConfig.getInstance().getOperateTimeout() ;
            handler.sendEmptyMessageDelayed(2  , maxTime);
            timeoutsSet++;
        }
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            // 已绑定
            KDLog.i("设备已绑定");
            // cmdType 98 and 4 both make the string write path encrypt and sequence the command
            // when encryption is on.
            cmdType = 98 ;
            write(bluetoothGatt, cmd);

        } else {
            // 未绑定
            cmdType = 4 ;
            // Used when BLE_USER_ID is empty or its padded hex is empty. Otherwise the "040502"
            // form carries the user id.
            String bindCmd = "040102" ;
            if(!TextUtils.isEmpty( BleKeyConstants.BLE_USER_ID)){
                String userIdHex = StringUtils.paddedHexString(BleKeyConstants.BLE_USER_ID) ;
                if(!TextUtils.isEmpty(userIdHex)){
                    bindCmd  = "040502" +userIdHex ;
                }
            }
            write(bluetoothGatt, bindCmd);

        }
    }

    /**
     * Arms no timeout and leaves cmdType unchanged. When unbonded, "040102" is sent encrypted only
     * if the previous cmdType was 98 or 4.
     */
    public void  binds(IBleCallback callback){
        bleCallback =  callback ;
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            // 已绑定
            callback.onSuccess(null);

        } else {
            // 未绑定
            write(bluetoothGatt, "040102");
        }
    }

    public void  readRemoteRssis(){

        if(bluetoothGatt!=null){
            // Cancelling the old task before scheduling keeps one RSSI poll running, on the single
            // reused Timer.
            if(timerTask != null){
                timerTask.cancel();
            }
            if(timer == null){
                timer = new Timer() ;
            }
            timerTask = new TimerTask(){
                @Override
                public void run() {
                    bluetoothGatt.readRemoteRssi() ;
                }
            };
            // First read after 1000 ms, then every 3000 ms. Results arrive in onReadRemoteRssi.
            timer.schedule(timerTask, 1000 ,3000);
        }
    }

    public void  readRemoteRssi( IRssiCallback callback){
        rssiCallback = callback ;
    }

    public void  readContentState( IContentState callback){
        contentState = callback ;
    }


    /**
     * The callback receives byte 3 of each 0x0A report with subtype 0x31 until cancelEngine clears
     * it.
     */
    public  void  readEngine( IGetEngineCallback callback){
        iGetEngineCallback = callback ;
    }

    public  void  cancelEngine( ){
        if(iGetEngineCallback!=null)
            iGetEngineCallback = null;
    }

    public String getMchId() {
        return mchId;
    }

    /**
     * True only after the 0x01 handshake reply, not merely after the GATT link comes up.
     */
    public  boolean isConnected(){
        return connectState == ConnectState.CONNECT_SUCCESS ;

    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Calls the hidden BluetoothGatt.refresh through reflection. It returns false when no GATT
     * exists, and also when getMethod throws because the method is absent or the call fails, since
     * the exception is caught.
     */
    public synchronized boolean refreshDeviceCache( ) {
        boolean result = false ;
        try {
            final Method refresh = BluetoothGatt.class.getMethod("refresh");
            if (refresh != null && bluetoothGatt != null) {
                result = (boolean) refresh.invoke(bluetoothGatt);
                KDLog.i("Refreshing result: " + result);
            }
        } catch (Exception e) {
            KDLog.e("An exception occured while refreshing device"+e);
        }
       return  result ;
    }
    /**
     * Notifies the listeners once and sets backState false. The later STATE_DISCONNECTED callback
     * therefore does not notify them a second time.
     */
    public  void setBackListState( ){
        backState = false ;
        KDBTFuncManager.getInstance().setState(-1);
        if(backList != null) {
            for (int i = 0; i < backList.size(); i++) {
                backList.get(i).getStateChange().onStateChange(false);
            }
        }
        disconnect();

    }

    /**
     * Resets the state first, fails any pending command with ABNORMAL_DISCONNECT_ERR and cancels
     * all handler messages, so no timeout or retry fires afterwards. The GATT is closed later, in
     * the disconnect callback or in clear().
     */
    public synchronized void disconnect() {
        isEncryption = false ;
        connectState = ConnectState.CONNECT_INIT ;
        connectRetryCount = 0 ;
        if (bluetoothGatt != null) {
            isActiveDisconnect = true ;
            bluetoothGatt.disconnect();
        }
        if (bleCallback != null) {
            bleCallback.onFailure(new BleException(BleExceptionCode.ABNORMAL_DISCONNECT_ERR,"异常断开"));
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The bluetoothGatt reference is kept. connect() closes any existing one before opening a new
     * one.
     */
    public synchronized void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs in this order: disconnect, then refresh the cache while the GATT is still open, then
     * close. The final removal catches messages posted in between.
     */
    public synchronized void clear() {
        KDLog.i("deviceMirror clear.");
        disconnect();
        refreshDeviceCache();
        close();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public String toString() {
        return "DeviceMirror{" +
                "bluetoothDevice=" + bluetoothDevice +
                ", mchId='" + mchId + '\'' +
                '}';
    }

    /*//////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                         连接、读写基本实现方法
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////*/

    /**
     * 开始连接的实现方法
     */
    private synchronized void connect() {

        // Timeout 1 covers the whole connect attempt. Service discovery or the 0x01 reply removes
        // it, and otherwise it leads to connectFailure.
        if (handler != null) {
            handler.removeMessages(1);
            long maxTime = BleConfig.getInstance().getConnectTimeout() ;
            handler.sendEmptyMessageDelayed( 1, maxTime);
        }

        connectState = ConnectState.CONNECT_PROCESS;

        if (bluetoothDevice != null) {
            System.out.println("开始连接");
            // Closes the previous client so a retry does not leave two GATT objects open for the
            // device.
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
            // From API 23 (M) the LE transport is requested explicitly. autoConnect is false in
            // both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bluetoothGatt = bluetoothDevice.connectGatt(KDBTFuncManager.getInstance().getContext(), false, coreGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = bluetoothDevice.connectGatt(KDBTFuncManager.getInstance().getContext(), false, coreGattCallback);
            }
        }
    }


    /**
     * 按指令字符串写数据，加密状态下对查询状态及配对指令附加流水号后加密
     *
     * @param gatt 蓝牙GATT客户端
     * @param cmd  指令字符串
     * @return 返回是否写数据成功
     */
    private boolean write(BluetoothGatt gatt, String cmd) {
        System.out.println("写入数据：" + cmd);
        cmdStr = cmd ;
        currentTime = String.valueOf(System.currentTimeMillis()) ;
        BleAddLogUtil.addUserLog(BleSetContentUtil.setJsonStr(currentTime, cmd, "4",""));
        // Writing "0300" clears bindState, so the following 0x03 reply leads to a "4300" write
        // instead of a callback.
        if(TextUtils.equals("0300", cmd)){
            bindState = false ;
        }

        boolean writeResult ;
        if(isEncryption){
            // In encrypted mode only "4300" and cmdType 98 or 4 are sequenced and encrypted; every
            // other string goes as raw hex bytes.
            boolean needEncrypt = TextUtils.equals("4300", cmd) || cmdType == 98 || cmdType == 4 ;
            byte[] bytes ;
            if(needEncrypt){
                Log.e("rrrrrrrrrrrrrrrrrr0",sequenceNumber+"-");
                String msnStr = StringUtils.cmdFormat(cmd + StringUtils.paddedHexStrings( String.valueOf(sequenceNumber))) ;
                Log.e("------------00","-"+msnStr);
                bytes = AESEncrypt.encryptByte( msnStr,BleKeyConstants.BLE_MD5_KEY);
                Log.e("------------111",msnStr+"-"+ StringUtils.byte2HexStr(bytes));
            }else{
                bytes = AESEncrypt.hex2byte(cmd) ;
            }
            // Returns false before any write when the link is not ready, but the command is
            // already logged.
            if (wCharacteristic == null || gatt == null) {
                return false;
            }
            wCharacteristic.setValue(bytes);
            Log.e("oooooooooooooooo发送0",currentTime+"-"+cmd);
            writeResult = gatt.writeCharacteristic(wCharacteristic);

            // The sequence advances only after the stack accepted an encrypted write. For example
            // 7 becomes 8, and 65535 becomes 0.
            if(needEncrypt && writeResult){
                if(sequenceNumber>=65535){
                    sequenceNumber = 0 ;
                } else {
                    sequenceNumber  = sequenceNumber+1 ;
                }
            }
        }else{
            byte[] bytes = AESEncrypt.hex2byte(cmd) ;
            if (wCharacteristic == null || gatt == null) {
                return false;
            }
            wCharacteristic.setValue(bytes);
            writeResult = gatt.writeCharacteristic(wCharacteristic);
        }
        return writeResult;
    }


    /**
     * 写数据的实现方法
     *
     * @param data 待写入的数据
     * @param cmd  指令字符串
     * @return 返回是否写数据成功
     */
    private synchronized boolean write( byte[] data, String cmd) {

        if (handler != null) {
            handler.removeMessages(2  );
            // cmdType 101 and 104 get a fixed 30000 ms timeout; all other types use the configured
            // operate timeout.
            int timeout = (cmdType == 101||cmdType == 104) ? 30000 : BleConfig.getInstance().getOperateTimeout();
            handler.sendEmptyMessageDelayed(2, timeout);
            timeoutsSet++;
        }

        wCharacteristic.setValue(data);
        boolean writeResult = bluetoothGatt.writeCharacteristic(wCharacteristic);

        if(isEncryption){
            Log.e("oooooooooooooooo发送1",currentTime+"-");

            // Mirrors the public write: types 3 and 1 are sent raw and do not advance
            // sequenceNumber.
            if(cmdType !=3&& cmdType !=1){
                if(  writeResult  ){
                    if(sequenceNumber>=65535){
                        sequenceNumber = 0 ;
                    } else {
                        sequenceNumber  = sequenceNumber+1 ;
                    }
                }
            }
        }

        // "2900" reports success at once with a one-byte reply of 0x29 instead of waiting for a
        // notification.
        if(TextUtils.equals( "2900",cmd)){
            if(bleCallback!= null) {

                byte[] reply = new byte[1];
                reply[0] =  0x29  ;

                bleCallback.onSuccess(reply);
            }
        }
        // Set whether or not the write was accepted.
        if(cmdType==3){
            bindState = true ;
        }
        Log.e("-------ble","88888888-"+cmd);

        return writeResult;
    }



    /**
     * With a configured retry count of 3, failures raise connectRetryCount to 1, 2 and 3 and each
     * schedules message 5. The fourth failure finds 3 < 3 false and reports, so there are four
     * attempts in all.
     */
    private void connectFailure(final BleException exception) {


        if (connectRetryCount < BleConfig.getInstance().getConnectRetryCount()) {
            connectRetryCount++;

            if (handler != null) {
                // Cancels the running connect timeout so only the scheduled reconnect acts.
                // connect() arms a fresh one.
                handler.removeMessages(1  );
                handler.sendEmptyMessageDelayed(5, BleConfig.getInstance().getConnectRetryInterval());
            }

            KDLog.i("connectFailure connectRetryCount is " + connectRetryCount);

        } else {
            // The final state tells a timeout (message 1) apart from other failures such as a
            // missing service.
            if (exception instanceof TimeoutException) {
                connectState = ConnectState.CONNECT_TIMEOUT;
            } else {
                connectState = ConnectState.CONNECT_FAILURE;
            }

            close();

            if (connectCallback != null) {

                connectCallback.onConnectFailure(exception);
                KDBTFuncManager.getInstance().setState(2);
            }

            KDLog.i("connectFailure " + exception);
        }
    }

    /**
     * 写数据失败处理
     *
     * @param exception
     */
    private void writeFailure(final BleException exception) {

        // Works like connectFailure, using the operate retry count and interval. Message 7 resends
        // the bytes, and the byte write path re-arms timeout 2.
        if (writeDataRetryCount < BleConfig.getInstance().getOperateRetryCount()) {
            writeDataRetryCount++;

            if (handler != null) {
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(7, BleConfig.getInstance().getOperateRetryInterval());
            }

            KDLog.i("writeFailure writeDataRetryCount is " + writeDataRetryCount);
        } else {
            KDLog.i("writeFailure " + exception);
            // Writes a timeout entry ("6") under the same currentTime as the request log.
            BleAddLogUtil.addUserLog(BleSetContentUtil.setJsonStr(currentTime,cmdStr, "6","蓝牙指令超时"));
            if (bleCallback != null) {
                bleCallback.onFailure(exception);
            }
        }
    }

    /*//////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                        连接、读写回调方法实现
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////*/
    /**
     * 连接回调，成功时调用connectCallback.onConnectSuccess，失败调用connectCallback.onConnectFailure
     * 包括扫描服务，搜索服务，以及搜索通知，搜索到对应的characteristic之后
     */
    private  BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // A CONNECTED event with a non-success status starts nothing here. Timeout 1 then
            // handles the attempt.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Service discovery starts 1000 ms after the link is up, posted through the
                    // handler.
                    handler.postDelayed(
                            () -> gatt.discoverServices(),

                            1000);

                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 断开连接
                close();
                // The remaining steps run only when a connect callback was registered.
                KDBTFuncManager.getInstance().setState(2);
                if (connectCallback != null) {

                    if(handler != null)
                        handler.removeCallbacksAndMessages(null);

                    KDBTFuncManager.getInstance().getDeviceMirrorPool().removeDeviceMirror(deviceMirror);

                    if( timerTask!=null){
                        timerTask.cancel();
                        timerTask = null ;
                    }

                    // Listeners are told false unless setBackListState already did so. In that
                    // case backState is only reset for the next cycle.
                    if(backList != null && backState){
                        for(int i=0;i<backList.size();i++){
                            backList.get(i).getStateChange().onStateChange(false);
                        }
                    }else{
                        backState = true ;
                    }

                    connectState = ConnectState.CONNECT_DISCONNECT;

                    // When KDManager.connect is false, the pending command is also failed with
                    // ABNORMAL_DISCONNECT_ERR.
                    if(!KDManager.connect){
                        if(bleCallback != null) {
                            bleCallback.onFailure(new BleException(BleExceptionCode.ABNORMAL_DISCONNECT_ERR, "异常断开"));
                        }
                    }

                    Log.e("oooooooooooooooo断开连接","-");
                    // The next session starts its sequence from 0, matching the reset on connect
                    // success.
                    sequenceNumber = 0 ;
                    connectCallback.onDisconnect( isActiveDisconnect);
                }

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                connectState = ConnectState.CONNECT_PROCESS;
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

            // Discovery ends timeout 1, so the handshake that follows runs without a connect
            // timeout.
            if(handler != null) {
                handler.removeMessages(1  );
            }


            if(gatt!=null) {
                BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString("65404550-66A3-66B3-E0A8-450E59DCEDCB"));
                // A device without this service counts as a connect failure and goes through the
                // retry logic.
                if (bluetoothGattService == null) {
                    connectFailure(new ConnectException(gatt, status));
                    return;
                }
                List<BluetoothGattCharacteristic> cs = bluetoothGattService.getCharacteristics();
                for (int i = 0; i < cs.size(); i++) {
                    BluetoothGattCharacteristic c = cs.get(i);
                    // Property bits are tested with a mask, so one characteristic with several
                    // properties can serve as writer, reader and notifier.
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                        //get write characteristic
                        wCharacteristic = c;
                    }

                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {

                        rCharacteristic = c;
                    }


                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {

                        // Notifications are enabled locally first, and then each descriptor of
                        // that characteristic is written with the enable value.
                        if (gatt.setCharacteristicNotification(c, true)) {
                            for (BluetoothGattDescriptor descriptor : c.getDescriptors()) {
                                if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                    gatt.writeDescriptor(descriptor);
                                }
                            }
                        }
                    }

                }
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Uses the callback's client from here on.
                bluetoothGatt = gatt;


                // Devices found by scan get the handshake after the configured check time. Others
                // are first verified by reading rCharacteristic 1000 ms later.
                if(foundByScan){
                    handler.sendEmptyMessageDelayed(6,  BleConfig.getInstance().getCheckTime());
                }else{
                    handler.postDelayed(
                            () -> read(),

                            1000);
                }

            } else {
                KDLog.i("connectFailure");

               connectFailure(new ConnectException(gatt, status));
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // The mchId check applies only when foundByScan is false, and only on a successful
            // read.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String hex = StringUtils.byte2HexStrs(characteristic.getValue());
                if(!foundByScan){
                    // The hex string must equal mchId with one "0" in front, for example "012345"
                    // for mchId "12345". A mismatch clears this connection and asks the manager to
                    // connect again.
                    if (!TextUtils.equals("0" + mchId, hex)) {
                        clear();
                        KDBTFuncManager.getInstance().setState(2);
                        KDBTFuncManager.getInstance().againConnect();
                    }else{
                        handler.sendEmptyMessageDelayed(6,  BleConfig.getInstance().getCheckTime());
                    }
                }
            }
        }

        // Write completion is tracked through the device's notifications and timeout 2, not
        // through this callback.
        @Override
        public void onCharacteristicWrite(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            KDLog.i("特征值改变 >>>>>>>>" +
                    " 接收到设备发过来的数据 :" + StringUtils.byte2HexStr(characteristic.getValue()));

            byte[] data = characteristic.getValue();
            // During connection, a 16-byte packet is a challenge. It is decrypted with bleSecret
            // into the session key stored in BleKeyConstants.BLE_MD5_KEY.
            if(connectState == ConnectState.CONNECT_PROCESS && data.length==16){
                String hex = StringUtils.byte2HexStr(data);
                byte[] md5 = new byte[0];
                try {
                    md5 = AESEncrypt.decrypt(hex, bleSecret);
                    BleKeyConstants.BLE_MD5_KEY =  StringUtils.byte2HexStr(md5);
                    Log.e("---------0x01md5校验",hex+"-");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // No answer is sent when decryption gave no key.
                if (md5 == null || md5.length == 0) {
                    return;
                }

                // 追加到会话密钥之后参与MD5计算的盐值（占位）
                byte[] salt = new byte[16];
                // A 16-byte key plus the 16-byte salt gives a 32-byte buffer. Its MD5 hex string
                // goes back through the string write path.
                byte[] finalByte =  new byte[md5.length+salt.length];

                int index = 0;
                for(byte b : md5) {
                    finalByte[index] = b;
                    index++;
                }

                for(byte b : salt) {
                    finalByte[index] = b;
                    index++;
                }

                write(gatt,MD5Util.getMD5Str(finalByte));
            }else if(data.length > 0){
                // Once connected with encryption on, every packet except 0x01 and 0x03 replies is
                // decrypted with the session key before dispatch.
                if(isEncryption && connectState == ConnectState.CONNECT_SUCCESS && (data[0] !=  0x01 && data[0] !=  0x03) ){

                    Log.e("eeeeeeeeeeeeeeeeee前",cmdStr+"-"+ StringUtils.byte2HexStr(characteristic.getValue()));
                    data = AESEncrypt.decrypt(StringUtils.byte2HexStr(characteristic.getValue()),BleKeyConstants.BLE_MD5_KEY);
                    System.out.println(Arrays.toString(data));
                    Log.e("eeeeeeeeeeeeeeeeee后",Arrays.toString(data)+"-");

                }

                int cmd = data[0];
                System.out.println(cmd);
                // A snapshot taken before dispatch. If a case starts a byte write, timeoutsSet
                // moves on and the new command keeps its timeout.
                int timeoutsBefore = timeoutsSet;
                // Dispatch uses the first byte, unsigned. Most cases return early when cmdType
                // does not match, which skips the timeout cancel and response log and leaves the
                // pending command waiting.
                switch (cmd & 0xFF) {

                    case 0x01: {
                        System.out.println("连接回复");
                        // A plain link when byte 2 equals 0x01. Otherwise, with 19 or more bytes,
                        // bytes 3 to the end (16 for a 19-byte packet) are decrypted with
                        // bleSecret into the session key.
                        if (data[2] == 0x01) {
                            isEncryption = false ;
                        }else{
                            isEncryption = true ;
                            if(data.length>=19){
                                byte[] encryptedKey  = Arrays.copyOfRange(data, 3, data.length);
                                String encryptedKeyHex = StringUtils.byte2HexStr(encryptedKey);

                                try {
                                    byte[] md5 = AESEncrypt.decrypt(encryptedKeyHex, bleSecret);
                                    BleKeyConstants.BLE_MD5_KEY =  StringUtils.byte2HexStr(md5);
                                    Log.e("---------0x01",encryptedKeyHex+"-");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }

                            Log.e("020202","-----"+data[2]);
                        }

                        Log.e("oooooooooooooooo连接成功","-");
                        if(handler != null) {
                            handler.removeMessages(1  );
                        }
                        // Success is applied only with a registered callback: the mirror joins the
                        // pool, the sequence restarts, RSSI polling begins and listeners get true.
                        if (connectCallback != null) {

                            isActiveDisconnect = false ;
                            KDBTFuncManager.getInstance().getDeviceMirrorPool().addDeviceMirror(deviceMirror);
                            connectState = ConnectState.CONNECT_SUCCESS;
                            sequenceNumber = 0 ;
                            // 连接成功回调
                            connectCallback.onConnectSuccess();
                            readRemoteRssis();
                            if(backList != null ){
                                for(int i=0;i<backList.size();i++){
                                    backList.get(i).getStateChange().onStateChange(true);
                                }
                            }
                            KDBTFuncManager.getInstance().setState(0);
                        }
                        break;
                    }

                    case 0x21: {
                        System.out.println("获取固件版本");
                        if (cmdType != 0x21) {
                            return;
                        }
                        bleCallback.onSuccess(data);

                        break;
                    }

                    case 0x0A: {
                        System.out.println("设备主动上报");

                        // Reports of 3 bytes or fewer are ignored. Subtype 0x31 goes to the engine
                        // callback and reaches bleCallback only while cmdType is 0x65. Subtype
                        // 0x01 carries the RSSI for rssisList.
                        if (data.length > 3){

                            switch (data[2] & 0xff){
                                case 0x31:{
                                    if (iGetEngineCallback != null) {
                                        iGetEngineCallback.onSuccess(data[3]);
                                    }
                                    if (cmdType != 0x65) {
                                        return;
                                    }

                                    if(bleCallback != null){
                                        bleCallback.onSuccess(data);
                                    }
                                    break;
                                }

                                case 0x01:{
                                    rssi = data[3] ;
                                    if(rssisList != null ) {
                                        for (int i = 0; i < rssisList.size(); i++) {
                                            rssisList.get(i).getGetRssiCallback().onGetRssi(rssi);
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        break;
                    }

                    case 0x30: {
                        System.out.println("设置功能开关回复");
                        if (cmdType != 0x30) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x61: {
                        Log.e("-------ble","9999999-"+cmdStr);
                        System.out.println("开/关锁回复");
                        if (cmdType != 0x61) {
                            return;
                        }

                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else if (data[2] == 0x02) {
                            bleCallback.onFailure(new BleException(BleExceptionCode.KD_ERROR_RESULT_DOOR_OPEN, "解闭锁时车门未关"));
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x41: {
                        System.out.println("获取车身状态回复");
                        if (cmdType != 0x41) {
                            return;
                        }
                        bleCallback.onSuccess(data);
                        break;
                    }

                    case 0x42: {
                        System.out.println("获取车身ODB状态回复");
                        if (cmdType != 0x42) {
                            return;
                        }
                        bleCallback.onSuccess(data);
                        break;
                    }
                    // No cmdType check: each 0x43 reply is forwarded when a callback exists and
                    // always updates wgStatus and the signal values.
                    case 0x43: {
                        System.out.println("蓝牙设备状态回复");
                        if(bleCallback != null){
                            bleCallback.onSuccess(data);
                        }


                        if (data[2] == 0x01) {
                            wgStatus = true ;
                        } else {
                            wgStatus =  false ;
                        }
                        if(data.length ==5){
                            openSignal = data[3] ;
                            closeSignal = data[4] ;
                        }else{
                            openSignal =  10 ;
                            closeSignal = 15 ;
                        }

                        break;
                    }

                    case 0x44: {
                        System.out.println("车友为-获取车身状态回复");
                        if (cmdType != 0x44) {
                            return;
                        }
                        bleCallback.onSuccess(data);
                        break;
                    }

                    case 0x66: {
                        System.out.println("控制空调回复");
                        if (cmdType != 0x66) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x68: {
                        System.out.println("控制车窗回复");
                        if (cmdType != 0x68) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x69: {
                        System.out.println("声光寻车");
                        if (cmdType != 0x69) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }
                        break;
                    }

                    case 0x65: {
                        System.out.println("开关火回复");
                        if (cmdType != 0x65) {
                            return;
                        }
                        // Status 0x01 reports nothing here. With cmdType 0x65, the 0x0A report of
                        // subtype 0x31 is what reaches bleCallback.onSuccess.
                        if (data[2] == 0x01) {

                        } else if(data[2] == 0x02){
                            bleCallback.onFailure(new BleException(BleExceptionCode.ENGINE_COMMAND_ERROR, "已启动/熄火"));
                        } else if(data[2] == 0x03) {
                            bleCallback.onFailure(new BleException(BleExceptionCode.ENGINE_NOT_CLOSED, "引擎盖未关闭无法启动车辆"));
                        }else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }
                        break;
                    }

                    case 0x67: {
                        System.out.println("座椅加热回复");
                        if (cmdType != 0x67) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x6A: {
                        System.out.println("控制车窗AC回复");
                        if (cmdType != 0x6A) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x6B: {
                        System.out.println("设置空调温度回复");
                        if (cmdType != 0x6B) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x6C: {
                        System.out.println("洗护模式回复");
                        if (cmdType != 0x6C) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x6D: {
                        System.out.println("控制方向盘加热回复");
                        if (cmdType != 0x6D) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x6E: {
                        System.out.println("控制座椅通风回复");
                        if (cmdType != 0x6E) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    // No cmdType check. On success the stored "WgStatus" in the preferences file
                    // named by mchId is flipped, not set from the reply, and commit writes it
                    // synchronously.
                    case 0x62: {
                        System.out.println("设置无感开关回复");
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                            // 修改本地存储的值
                            SharedPreferences preferences = KDBTFuncManager.getInstance().getContext().getSharedPreferences(mchId, 0);
                            boolean storedWgStatus = preferences.getBoolean("WgStatus", false); // 默认不开启
                            SharedPreferences.Editor editor = preferences.edit();
                            if (storedWgStatus) {
                                editor.putBoolean("WgStatus", false);
                            } else {
                                editor.putBoolean("WgStatus", true);
                            }
                            editor.commit();
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.SET_WUGAN_STATUS_ERR, "设置无感开关失败"));
                        }

                        break;
                    }

                    case 0x63: {
                        System.out.println("设置无感信号值回复");
                        if (cmdType != 0x63) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.SET_WUGAN_SIGNAL_ERR, "设置无感信号值失败"));
                        }

                        break;
                    }
                    case 0x64: {
                        System.out.println("开后备箱回复");
                        if (cmdType != 0x64) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    case 0x03: {
                        System.out.println("查询配对状态回复");
                        // bindState is true only after a byte write of cmdType 3. Otherwise "4300"
                        // is sent, and because the string write path arms no timeout, the pending
                        // timeout 2 is cancelled below.
                        if (bindState) {
                            bleCallback.onSuccess(data);
                        } else {
                            write(bluetoothGatt, "4300");
                        }
                        break;
                    }

                    case 0x04: {
                        System.out.println("开启配对回复");
                        // Status 0x01 only starts Android bonding. Success reaches the callback
                        // later with the 0x05 reply.
                        if (data[2] == 0x01) {
                            bluetoothDevice.createBond();
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.OPEN_BIND_ERR, "开启配对失败"));
                        }

                        break;
                    }

                    case 0x05: {
                        System.out.println("配对成功回复");
                        if (data[2] == 0x01) {
                            isBind = true ;
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.BIND_ERR, "配对失败"));
                        }

                        break;
                    }

                    case 0x06: {
                        System.out.println("删除配对");
                        if (cmdType != 0x06) {
                            return;
                        }
                        if (data[2] == 0x01) {
                            bleCallback.onSuccess(data);
                        } else {
                            bleCallback.onFailure(new BleException(BleExceptionCode.CONTROL_CMD_ERR, "操作失败"));
                        }

                        break;
                    }

                    // 0x07, 0x08 and 0x09 are forwarded without a cmdType check.
                    case 0x07: {
                        bleCallback.onSuccess(data);
                        break;
                    }

                    case 0x08: {
                        bleCallback.onSuccess(data);
                        break;
                    }

                    case 0x09: {
                        bleCallback.onSuccess(data);
                        break;
                    }

                    default:
                        break;
                }


                if(handler != null) {
                    // 0x0A reports with a subtype other than 0x31, and the 0x01 handshake reply,
                    // return before the timeout cancel and the response log, so they do not finish
                    // a pending command.
                    if( cmd ==0x0A &&  data.length>3 &&  data[2] != 0x31) {
                        Log.e("-------ble","101010101010-"+cmdStr);
                        return;
                    }
                    if(cmd ==0x01){
                        return;
                    }
                    Log.e("-------ble","************-"+cmdStr);
                    // 回调中写入的下一条指令保留其自身的超时计时
                    if (timeoutsBefore == timeoutsSet) {
                        handler.removeMessages(2  );
                    }
                }
                //低功耗蓝牙-响应日志
                BleAddLogUtil.addUserLog(BleSetContentUtil.setJsonStr(currentTime,cmdStr, "5",BleSetContentUtil.convertByteArrayToString( data)));

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e("-------------","-----------s");
            } else {
                Log.e("-------------","-----------f");
            }
        }

        /**
         * Read result descriptor
         *
         * @param gatt       Bluetooth GATT client
         * @param descriptor BluetoothGattDescriptor
         * @param status     Operation stats
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        // The status is not checked. Each listener gets the absolute value, so -67 dBm is
        // delivered as 67.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if(bleRssisList != null ) {
                for (int i = 0; i < bleRssisList.size(); i++) {
                    bleRssisList.get(i).getBleRssiCallBack().onSuccess(Math.abs(rssi));
                }
            }
        }

    };
}
