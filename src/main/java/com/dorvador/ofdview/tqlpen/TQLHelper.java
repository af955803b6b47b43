/*
 * Wraps the tqltech PenCommAgent as a process-wide singleton that scans for, connects to and
 * disconnects from a Bluetooth smart pen, and receives the agent's TQLPenSignal callbacks itself.
 * Connection callbacks update a connected flag and are forwarded to an optional TQLEventListener.
 * Live dots go to whichever OFDView is bound, and pen properties the agent reports are stored in
 * public static fields. Callers get the instance, set a listener and scan with findAllDevices.
 * They then call deviceConnect with a scanned address and bind a view to receive strokes.
 */
package com.dorvador.ofdview.tqlpen;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.interfaces.BluetoothScanListener;
import com.dorvador.ofdview.interfaces.TQLEventListener;
import com.tqltech.tqlpencomm.BLEException;
import com.tqltech.tqlpencomm.BLEScanner;
import com.tqltech.tqlpencomm.PenCommAgent;
import com.tqltech.tqlpencomm.bean.Dot;
import com.tqltech.tqlpencomm.bean.ElementCode;
import com.tqltech.tqlpencomm.bean.PenStatus;
import com.tqltech.tqlpencomm.listener.TQLPenSignal;

public class TQLHelper implements TQLPenSignal {

    private static TQLHelper instance;
    /**
     * These public static fields keep the last value each pen callback reported and are shared by
     * all code in the process; they hold these defaults until the pen reports.
     */
    public static int mBattery = 100;
    public static int mUsedMem = 0;
    public static String mPenName = "NAME";
    public static long mTimer = 0;
    public static boolean mPowerOnMode = true;
    public static int mPowerOffTime = 20;
    public static boolean mBeep = true;
    public static int mPenSens = 0;
    public static String mBTMac = "00:00:00:00:00:00";
    public static String mFirmWare = "BT";
    public static String mMCUFirmWare = "MCU";
    public static String mCustomerID = "0000";
    public static int mTwentyPressure = 0;
    public static int mThreeHundredPressure = 0;
    public static int mPenType = -1;
    public static boolean tmp_mBeep = true;
    public static boolean tmp_mPowerOnMode = true;
    public static boolean tmp_mEnableLED = false;
    public static String tmp_mPenName;
    public static long tmp_mTimer;
    public static int tmp_mPenSens;
    public static int tmp_mPowerOffTime;
    /**
     * Starts as the name passed to deviceConnect and is replaced by the name the pen reports in
     * onReceivePenName.
     */
    public String mDeviceName;
    private String deviceAddress;
    private String deviceBattery;
    /**
     * Follows the agent's callbacks rather than a live query, so it reads false between
     * deviceConnect and onConnected.
     */
    private boolean deviceConnected;
    private PenCommAgent penCommAgent;
    private TQLEventListener eventListener;
    private int penTypeCode;
    private OFDView ofdView;

    private TQLHelper(Application application) {
        // Registering this object as the signal listener routes every pen callback below through
        // this class.
        penCommAgent =  PenCommAgent.GetInstance(application);
        penCommAgent.setTQLPenSignalListener(this);
    }

    /**
     * Only the first call uses its Application; later calls return the existing instance and
     * ignore their argument.
     */
    public static TQLHelper getInstance(Application application) {
        synchronized (TQLHelper.class) {
            if (instance == null) {
                instance = new TQLHelper(application);
            }
        }
        return instance;
    }

    /**
     * Only one view receives dots at a time; binding another replaces the previous one, and
     * unBindOFDView stops delivery.
     */
    public void bindOFDView(OFDView ofdView) {
        this.ofdView = ofdView;
    }

    public void unBindOFDView() {
        this.ofdView = null;
    }

    /**
     * Forwards scan results and failures to the given listener, wrapping the agent's BLEException
     * message in a plain Exception; with a null listener the scan runs but reports nothing.
     */
    public void findAllDevices(BluetoothScanListener bluetoothScanListener) {
        penCommAgent.FindAllDevices(new BLEScanner.OnBLEScanListener() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (bluetoothScanListener != null) {
                    bluetoothScanListener.onScanResult(device, rssi, scanRecord);
                }
            }

            @Override
            public void onScanFailed(BLEException exception) {
                if (bluetoothScanListener != null) {
                    bluetoothScanListener.onScanFailed(new Exception(exception.getMessage()));
                }
            }
        });
    }

    public void stopFindAllDevices() {
        penCommAgent.stopFindAllDevices();
    }

    public final void deviceDisConnect() {
        // Cleared at once rather than on onDisconnected, so isDeviceConnected reads false as soon
        // as disconnection is requested.
        deviceConnected = false;
        penCommAgent.disconnect(deviceAddress);
    }

    public final void deviceConnect(String deviceName, String deviceAddress) {
        deviceConnected = false;
        // deviceAddress must be non-null, because equals is called on it. Asking again for the
        // current, already connected address reports onConnected to the listener at once without
        // opening a new connection.
        if (deviceAddress.equals(this.deviceAddress) && penCommAgent.isConnect(deviceAddress)) {
            deviceConnected = true;
            if (eventListener != null) {
                eventListener.onConnected();
            }
        } else {
            // Switching to a new address first drops the connection to the previous pen.
            if (penCommAgent.isConnect(this.deviceAddress)) {
                penCommAgent.disconnect(this.deviceAddress);
            }
            // A null or empty name falls back to "SmartPen"; the connected flag stays false until
            // the agent calls onConnected or onConnectFailed.
            this.mDeviceName = TextUtils.isEmpty(deviceName) ? "SmartPen" : deviceName;
            this.deviceAddress = deviceAddress;
            penCommAgent.connect(this.deviceAddress);
        }
    }

    public final String getDeviceName() {
        return mDeviceName;
    }

    public final String getDeviceAddress() {
        return deviceAddress;
    }

    public final String getDeviceBattery() {
        return deviceBattery;
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    // TQLPenSignal callbacks
    @Override
    public void onConnected() {
        deviceConnected = true;
        if (eventListener != null) {
            eventListener.onConnected();
        }
    }

    @Override
    public void onDisconnected() {
        deviceConnected = false;
        if (eventListener != null) {
            eventListener.onDisconnected();
        }
    }

    @Override
    public void onConnectFailed() {
        deviceConnected = false;
        if (eventListener != null) {
            eventListener.onConnectFailed();
        }
    }

    @Override
    public void onReceiveDot(Dot dot) {
        // Dots that arrive while no view is bound are dropped.
        if (ofdView != null) {
            ofdView.onReceiveDot(dot);
        }
    }

    @Override
    public void onReceiveOfflineStrokes(Dot dot) {

    }

    @Override
    public void onOfflineDataList(int i) {

    }

    @Override
    public void onStartOfflineDownload(boolean b) {

    }

    @Override
    public void onStopOfflineDownload(boolean b) {

    }

    @Override
    public void onPenPauseOfflineDataTransferResponse(boolean b) {

    }

    @Override
    public void onPenContinueOfflineDataTransferResponse(boolean b) {

    }

    @Override
    public void onFinishedOfflineDownload(boolean b) {

    }

    @Override
    public void onReceiveOfflineProgress(int i) {

    }

    @Override
    public void onPenDeleteOfflineDataResponse(boolean b) {

    }

    @Override
    public void onPenNameSetupResponse(boolean b) {

    }

    @Override
    public void onReceivePenName(String penName) {
        mDeviceName = penName;
        mPenName = penName;
    }

    @Override
    public void onReceivePenMac(String mac) {
        mBTMac = mac;
    }

    @Override
    public void onReceivePenBtFirmware(String firmware) {
        mFirmWare = firmware;
    }

    @Override
    public void onReceivePenBattery(int battery, boolean b) {
        // For example, a reported 85 gives "85%" from getDeviceBattery and 85 in mBattery.
        deviceBattery = battery + "%";
        mBattery = battery;
    }

    @Override
    public void onPenTimetickSetupResponse(boolean b) {

    }

    @Override
    public void onReceivePenTime(long time) {
        mTimer = time;
    }

    @Override
    public void onPenAutoShutdownSetUpResponse(boolean b) {

    }

    @Override
    public void onReceivePenAutoOffTime(int autoOffTime) {
        mPowerOffTime = autoOffTime;
    }

    @Override
    public void onPenFactoryResetSetUpResponse(boolean b) {

    }

    @Override
    public void onReceivePenMemory(int memory) {
        mUsedMem = memory;
    }

    @Override
    public void onPenAutoPowerOnSetUpResponse(boolean b) {

    }

    @Override
    public void onReceivePenAutoPowerOnModel(boolean powerOnMode) {
        mPowerOnMode = powerOnMode;
    }

    @Override
    public void onPenBeepSetUpResponse(boolean b) {

    }

    @Override
    public void onReceivePenBeepModel(boolean beepMode) {
        mBeep = beepMode;
    }

    @Override
    public void onPenSensitivitySetUpResponse(boolean b) {

    }

    @Override
    public void onReceivePenSensitivity(int sensitivity) {
        mPenSens = sensitivity;
    }

    @Override
    public void onPenLedConfigResponse(boolean b) {

    }

    @Override
    public void onReceivePenLedConfig(int i) {

    }

    @Override
    public void onPenDotTypeResponse(boolean b) {

    }

    @Override
    public void onPenWriteCustomerIDResponse(boolean b) {

    }

    @Override
    public void onPenChangeLedColorResponse(boolean b) {

    }

    @Override
    public void onReceivePresssureValue(int minPressure, int maxPressure) {
        // The reported minimum goes to mTwentyPressure and the maximum to mThreeHundredPressure.
        mTwentyPressure = minPressure;
        mThreeHundredPressure = maxPressure;
    }

    @Override
    public void onReceivePenMcuVersion(String mcuVersion) {
        mMCUFirmWare = mcuVersion;
    }

    @Override
    public void onReceivePenCustomer(String customerId) {
        mCustomerID = customerId;
    }

    @Override
    public void onReceivePenDotType(int i) {

    }

    @Override
    public void onReceivePenAllStatus(PenStatus penStatus) {

    }

    @Override
    public void onReceivePenTypeInt(int type) {
        // Kept both on this instance and in the static mPenType.
        penTypeCode = type;
        mPenType = type;
    }

    @Override
    public void onReceivePenType(String s) {

    }

    @Override
    public void onReceivePenDataType(byte b) {

    }

    @Override
    public void onReceivePenEnableLed(boolean b) {

    }

    @Override
    public void onReceivePenHandwritingColor(int i) {

    }

    @Override
    public void onReceiveElementCode(ElementCode elementCode) {

    }

    @Override
    public void onWriteCmdResult(int i) {

    }

    @Override
    public void onException(BLEException exception) {

    }

    /**
     * Replaces any previous listener; a null listener silences connection events, since each
     * forwarding callback checks for null.
     */
    public void setTQLEventListener(TQLEventListener eventListener) {
        this.eventListener = eventListener;
    }

}
