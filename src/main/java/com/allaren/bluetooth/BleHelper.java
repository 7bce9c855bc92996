/*
 * Wraps an activity's Bluetooth setup. initBluetooth fetches the system BluetoothManager and its
 * adapter once, and the other methods read that adapter. It must run before the getters return
 * anything but null or the scan methods can work.
 */
package com.allaren.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙创建者
 */
public class BleHelper {	
	
	/**
	 * Request code for startActivityForResult, handed back to the activity's onActivityResult when
	 * the user answers the enable prompt.
	 */
	public final static int REQUEST_ENABLE_BT = 2;								//打开蓝牙标示
	public final static int UART_PROFILE_READY = 10;							//收发协议
	public final static int REQUEST_SELECT_DEVICE = 1;							//请求设备链接
	
	private BluetoothManager mBluetoothManager;								//蓝牙管理器
	private BluetoothAdapter mBluetoothAdapter;								//蓝牙适配器
	private Activity mContext;																//当前活动
	
	public BleHelper(Activity ctx) {
		this.mContext = ctx;
	}
	/**
	 * 获取蓝牙管理器
	 * 
	 * @return
	 */
	public BluetoothManager getManager() {
		return mBluetoothManager;
	}
	/**
	 * 获取蓝牙适配器
	 * 
	 * @return
	 */
	public BluetoothAdapter getAdapter() {
		return mBluetoothAdapter;
	}
	/**
	 * 初始化蓝牙相关
	 */
	public void initBluetooth() {
		// Each field is filled only while it is null, so repeated calls keep the first manager and
		// adapter.
		if (mBluetoothManager == null) mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothAdapter == null) mBluetoothAdapter= mBluetoothManager.getAdapter();
	}
	/**
	 * 蓝牙是否开启
	 */
	public boolean isOpenBluetooth() {
		return ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled()));
	}
	/**
	 * 打开蓝牙
	 */
	public void openBluetooth() {
		// A null adapter counts as off too, so the system enable prompt is shown.
		if ((mBluetoothAdapter == null) || (!mBluetoothAdapter.isEnabled())) mContext.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}
	/**
	 * 开始扫描
	 * @param callback
	 */
	public void startScanning(BluetoothAdapter.LeScanCallback callback) {
		mBluetoothAdapter.startLeScan(callback);
	}
	/**
	 * 停止扫描
	 * @param callback
	 */
	public void stopScanning(BluetoothAdapter.LeScanCallback callback) {
		// Stopping needs the same callback object that started the scan.
		mBluetoothAdapter.stopLeScan(callback);
	}
}
