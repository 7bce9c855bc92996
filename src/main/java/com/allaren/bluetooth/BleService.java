/*
 * Bound service that links a BLE device to a WebSocket upload. connect opens GATT, and the
 * callbacks then discover services and read the battery characteristic. Once that read finishes,
 * they turn on heart-rate notifications. Notification bytes are gathered into recData and moved
 * into datalist about once a second. wsConnect uploads datalist one entry per message, each text
 * reply marks the entry sent, and onClose reconnects until none remain. State changes reach the
 * app as local broadcasts.
 */
package com.allaren.bluetooth;

import com.allaren.net.httpUtil;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.allaren.pref.sPreferences;
import com.allaren.websocket.WebSocketConnection;
import com.allaren.websocket.WebSocketConnectionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleService extends Service {
	// 蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	// 设备地址
	private String mBluetoothDeviceAddress;
	
	// 服务
	private BluetoothGattService BetteryService;//电池
	private BluetoothGattService HeartRate;//心率
	
	//特征
	private BluetoothGattCharacteristic characBS,characHR;
	
	/**
	 * Standard 16-bit Bluetooth UUIDs: battery service 180f with battery level 2a19, heart rate
	 * 180d with heart rate measurement 2a37, and 2902 the client characteristic configuration
	 * descriptor.
	 */
	private final static String UUID_BS="0000180f-0000-1000-8000-00805f9b34fb";
	private final static String UUID_BS_CHAR="00002a19-0000-1000-8000-00805f9b34fb";
	
	private final static String UUID_HR="0000180d-0000-1000-8000-00805f9b34fb";
	private final static String UUID_HR_CHAR="00002a37-0000-1000-8000-00805f9b34fb";
	
	private final static String UUID_DPT="00002902-0000-1000-8000-00805f9b34fb";
	
	private String recData="";
	private long sendtime=0;
	
	//广播动作
	public final static String ACTION_GATT_CONNECTED="com.allaren.bluetooth.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED="com.allaren.bluetooth.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED="com.allaren.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_SEND_DATA_END = "com.allaren.bluetooth.ACTION_SEND_DATA_END";
	public final static String ACTION_DATA_SERVICE_ERR = "com.allaren.bluetooth.ACTION_DATA_SERVICE_ERR";
	
	//描述符
	private BluetoothGattDescriptor dptorHR;//心率
	
	/**
	 * Server address with its leading http turned into ws, so https gives wss, plus the upload
	 * path.
	 */
	private static final String wsUrl = httpUtil.server.replaceFirst("^http", "ws")+"/sandbagsocket/trainee-data"; 
	
	final static String HEXES = "0123456789ABCDEF";
	
	/**
	 * Null until services are discovered; sent entries are set to null rather than removed, so the
	 * position held in dataIndex stays valid while new batches are appended.
	 */
	private List<String> datalist;//数据缓存列表
	private String sendData=null;//准备发送的数据
	private int dataIndex=0;
	
	private sPreferences isPreferences;
	
	//byte 转16进制字符串
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (byte b : raw) {
			// The byte is widened to int first; for -1 both masks give 15, so it prints FF, and
			// 0xA5 prints A5.
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
					HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	//byte 转16进制
	public static String ConvertHexByteArrayToString(byte[] byteArrayToConvert) {
		String ConvertedByte = "";
		for (int i=0; i<byteArrayToConvert.length; i++)
	    {
	    	// Adding 256 reads negatives as unsigned: {5, 26, -1} gives "05 1a ff " in lowercase,
	    	// with a space after every byte.
	    	if (byteArrayToConvert[i] < 0)
	    	{
	    		ConvertedByte = ConvertedByte + Integer.toString((int)byteArrayToConvert[i]+ 256, 16) + " ";
	    	}
	    	else if (byteArrayToConvert[i] <= 0x0F)
	    	{
	    		ConvertedByte = ConvertedByte + "0" + Integer.toString((int)byteArrayToConvert[i] , 16) + " ";
	    	}
	    	else
	    	{
	    		ConvertedByte = ConvertedByte + Integer.toString((int)byteArrayToConvert[i] , 16) + " ";
	    	}
	    }
		return ConvertedByte;
	}
	
	//byte 转10进制
	public static String ConvertHexByteArrayToString2(byte[] byteArrayToConvert) {
		String ConvertedByte = "";
		for (byte mbyte : byteArrayToConvert) {
			if(!ConvertedByte.equals("")){ConvertedByte+=",";}
			// Bytes stay signed, so {1, -2, 30} gives 1,-2,30; an empty array gives an empty
			// string.
			ConvertedByte = ConvertedByte + Integer.toString((int)mbyte);
		}
		return ConvertedByte;
	}
	
	//获取发送的数据
	private String getUpData(){
		// Starts at -1 so dataIndex ends on the first non-null entry returned; with none pending,
		// null is returned and dataIndex is size minus one.
		dataIndex=-1;
		synchronized (datalist) {
		for (String rString : datalist) {
			dataIndex++;
			if(rString!=null){
				return rString;}
		}
		}
		return null;
	}
	
	//检查是否还有数据要发送
	private boolean isDoingOut(){
		synchronized (datalist) {
		for (String rString : datalist) {
			if(rString!=null){return true;}
		}
		}
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Preferences are created here, so sendWSMsg depends on the service having been bound.
		isPreferences=new sPreferences(this);
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}
	
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothDeviceAddress=null;
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}
	
	//连接
	public boolean connect(final String address) {
		Log.i("","tag sss init4");
		if (address == null) {
			return false;
		}
		if (mBluetoothAdapter == null) {
			BluetoothManager b = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = b.getAdapter();
			if (mBluetoothAdapter == null) {
				return false;
			}
		}
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}
	
	//断开
	public void disconnect() {
		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
			return;
		}
		// Unlike close, this leaves mBluetoothDeviceAddress set; with the GATT null, a later
		// connect still builds a new one.
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}
	
	//连接
	public void wsConnect(){
		// Does nothing while already connected; a failed connect is retried once, and a second
		// failure is broadcast as ACTION_DATA_SERVICE_ERR.
		if(!wsCon.isConnected()){
			try {
				wsCon.connect(wsUrl, mWebSocketHandler);
			} catch (Exception e) {
				try {
					wsCon.connect(wsUrl, mWebSocketHandler);
				} catch (Exception ee) {
					//输出错误信息到APP
					broadcastUpdate(ACTION_DATA_SERVICE_ERR);
				}
			}
		}
	}
	
	/*发送WebSocket消息*/
	private void sendWSMsg(String tmp){
		// Each message is initDataId|scoreDataId|payload, with both ids read from preferences and
		// empty when absent.
		try {
			//组合后的发送数据
			wsCon.sendTextMessage(isPreferences.getSp().getString("initDataId", "")+"|"+isPreferences.getSp().getString("scoreDataId", "")+"|"+tmp);
		} catch (Exception e) {
			//输出错误信息到APP
			broadcastUpdate(ACTION_DATA_SERVICE_ERR);
		}
	}
	 
	//获取gatt服务支持
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}
	
	private WebSocketConnection wsCon=new WebSocketConnection();
	
	/**
	 * Websocket处理
	 */
	private WebSocketConnectionHandler mWebSocketHandler = new WebSocketConnectionHandler() {	 
	     @Override
	     public void onOpen() {
	    	 // The first pending entry goes out on open; with nothing pending the socket is
	    	 // closed, which lands in onClose.
	    	 sendData=getUpData();
	    	 if(sendData==null){wsCon.disconnect();}
	    	 else{
	    		 sendWSMsg(sendData);
	    	 }
	     }	 
	     @Override
	     public void onTextMessage(String payload) {
	    	 try {
	    		 // Any text reply counts as acknowledging the entry at dataIndex; errors from set,
	    		 // such as an index of -1, are ignored and the next entry is still sent.
	    		 datalist.set(dataIndex, null);
			} catch (Exception e) {}
	    	 sendData=getUpData();
	    	 if(sendData==null){wsCon.disconnect();}
	    	 else{
	    		 sendWSMsg(sendData);
	    	 }
	     }	 
	     @Override
	     public void onClose(int code, String reason) {
	    	//判断是否发送完成
	 		if(isDoingOut()){
	 			wsConnect();
	 		}
	 		else{
	 			broadcastUpdate(ACTION_SEND_DATA_END);
	 		}
	     }
	};
	
	private void broadcastUpdate(final String action){
		final Intent intent=new Intent(action);
		// The intent carries only the action and reaches receivers in this app's process only.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * 动作容器
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// 设备连接状态改变
		@Override
		public void onConnectionStateChange(
				BluetoothGatt gatt, int status,int newState) {
			String intentAction;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				broadcastUpdate(intentAction);
				mBluetoothGatt.discoverServices();//连接成功搜索特征服务
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				broadcastUpdate(intentAction);
			}
		}
		// 发现服务
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				//电池
				BetteryService=mBluetoothGatt.getService(UUID.fromString(UUID_BS));
				characBS=BetteryService.getCharacteristic(UUID.fromString(UUID_BS_CHAR));
				
				//心率 
				HeartRate=mBluetoothGatt.getService(UUID.fromString(UUID_HR));
				characHR=HeartRate.getCharacteristic(UUID.fromString(UUID_HR_CHAR));
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				// Each discovery replaces the buffer, so entries not yet uploaded from an earlier
				// connection are dropped.
				datalist=Collections.synchronizedList(new ArrayList<String>());
				// Only one GATT operation may be outstanding, so the notification setup waits for
				// this read to finish in onCharacteristicRead.
				mBluetoothGatt.readCharacteristic(characBS);
			}
		}
		// 读取完成后开启心率通知
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Writes ENABLE_NOTIFICATION_VALUE to the heart-rate configuration descriptor so
				// the device sends updates, and setCharacteristicNotification enables delivery on
				// this side.
				dptorHR=characHR.getDescriptor(UUID.fromString(UUID_DPT));
				dptorHR.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(dptorHR);
				mBluetoothGatt.setCharacteristicNotification(characHR, true); // 订阅服务
			}
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {	
			/*获取数据*/
			byte[] value=characteristic.getValue();
			// Values shorter than 14 bytes are dropped; bytes 2 through 13 form one record.
			if(value==null || value.length<2+12){return;}
			byte[] data=new byte[12];
			System.arraycopy(value,2, data, 0, 12); //截取二位开始拷贝 到数组
			if(!recData.equals("")){recData+=";";}
			recData+=ConvertHexByteArrayToString2(data);
			// The first record starts the window: with records at 0, 400, 900 and 1000 ms, the
			// 1000 ms one reaches the gap, so all four, joined by ;, become one datalist entry.
			if(sendtime==0){sendtime=System.currentTimeMillis();}
			/*当前时间减去sendtime大于等于1秒*/
			if(System.currentTimeMillis() - sendtime >= 1000){
				sendtime=System.currentTimeMillis();
				datalist.add(recData);
				recData="";
			}
		}
	};

	public class ServiceBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}
	
	private final IBinder mBinder = new ServiceBinder();
}
