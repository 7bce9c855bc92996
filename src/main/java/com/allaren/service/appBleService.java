/*
 * Connects over Bluetooth LE GATT to the device whose address is stored under sb_device_id,
 * enables heart-rate measurement notifications and streams their payload to a WebSocket server.
 * "device_connect" calls connect, whose outcome arrives in mGattCallback; that callback discovers
 * services and then calls initBetteryService. Notifications are batched in recData and flushed
 * through sendWSMsg once at least a second has passed. startRec and stopRec open and close the
 * socket, with isdoingclose and iswopen deferring a reopen until a pending close finishes. Link
 * state goes out through sPreferences keys, the global "device_linkStateChange" broadcast and
 * local ACTION_GATT_* broadcasts.
 */
package com.allaren.service;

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
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.allaren.model.ExerciseResult;
import com.allaren.model.MessageErr;
import com.allaren.model.Websocket;
import com.allaren.pref.sPreferences;
import com.allaren.websocket.WebSocketConnection;
import com.allaren.websocket.WebSocketConnectionHandler;

import java.util.UUID;

public class appBleService extends Service{
	
	
	 /**
	  * Standard Bluetooth SIG UUIDs for the Heart Rate service, the Heart Rate Measurement
	  * characteristic and the Client Characteristic Configuration descriptor that switches
	  * notifications on.
	  */
	 private final static String UUID_HR = "0000180d-0000-1000-8000-00805f9b34fb";
	 private final static String UUID_HR_CHAR = "00002a37-0000-1000-8000-00805f9b34fb";
	 private final static String UUID_DPT = "00002902-0000-1000-8000-00805f9b34fb";
	 public final static String ACTION_DATA_SERVICE_ERR = "com.allaren.bluetooth.ACTION_DATA_SERVICE_ERR";//设备错误
	
	 private BluetoothGattService HeartRate;
	  private BluetoothGattCharacteristic characHR;
	  private BluetoothGattDescriptor dptorHR;
	
	private boolean isCheckHeader=true;
	private String userLoginId=null;
	private String accessToken=null;
	
	private sPreferences isPreferences;
    private MessageErr messageErr;
    private ExerciseResult exerciseResult;
	public final static String ACTION_GATT_CONNECTED = "com.allaren.bluetooth.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.allaren.bluetooth.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.allaren.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_GATT_CONNECTED_FAIL = "com.allaren.bluetooth.ACTION_GATT_CONNECTED_FAIL";
	public final static String ACTION_SEND_DATA_END = "com.allaren.bluetooth.ACTION_SEND_DATA_END";
	/**
	 * Gates batching in onCharacteristicChanged: set on GATT connect and on socket open, cleared
	 * by stopRec and on GATT disconnect.
	 */
	private boolean isRecData=false;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * isdoingclose is true between wsCon.disconnect and onClose; iswopen records a startRec that
	 * arrived in that window so onClose can reconnect.
	 */
	private boolean isdoingclose=false;
	private boolean iswopen=false;
	
	/**
	 * sendtime is the moment of the last flush and stays 0 until the first notification; recData
	 * holds the pending batch as ';'-separated groups.
	 */
	private long sendtime=0;
	private String recData="";
    private static final String  wsUrl       = httpUtil.server.replaceFirst("^http", "ws")+"/sandbagsocket/trainee-data";
    private WebSocketConnection wsCon =new WebSocketConnection() ;
    private WebSocketConnectionHandler mWebSocketHandler = new WebSocketConnectionHandler() {
        @Override
        public void onOpen() {           
        	isRecData=true;
        }

        @Override
        public void onTextMessage(String payload) {
        	Gson gson=new Gson();
            Websocket websocket=gson.fromJson(payload,Websocket.class);
            String score=websocket.getScore();
            // A non-empty score in the server reply is saved as m_score, and recording stops,
            // which closes the socket.
            if (!"".equals(score)) {  
            	isPreferences.updateSp("m_score",score);
            	stopRec();
			}
            
          Log.i("qwerty", payload+"=========+++++++============");
        }

        @Override
        public void onClose(int code, String reason) {
        	sendBroadcast(new Intent("device_linkStateChange").putExtra("onClose",true));
            //关闭完成后处理待打开的连接
        	isdoingclose=false;
        	if(iswopen){
        		iswopen=false;
        		try {
        			wsCon.connect(wsUrl, mWebSocketHandler);
        		} catch (Exception e) {
        		}
        	}
        }
    };

	/**
	 * Writes each byte as a signed decimal with commas between, so {1, -2, 3} becomes "1,-2,3" and
	 * an empty array gives an empty string.
	 */
	public static String ConvertHexByteArrayToString(byte[] byteArrayToConvert){

		String ConvertedByte = "";

		for (byte mbyte : byteArrayToConvert) {
			if(!ConvertedByte.equals(""))
				ConvertedByte += ",";
			ConvertedByte += mbyte;
		}

		return (ConvertedByte);
	}
	 // Implements callback methods for GATT events that the app cares about.  For example,
	  // connection change and services discovered.
	  private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
	      @Override
	      public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
	          String intentAction;
              try {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        intentAction = ACTION_GATT_CONNECTED;	
                        isRecData=true;
                        isPreferences.updateSp("sb_device_islinking",true);
                        isPreferences.updateSp("sb_device_link_time",System.currentTimeMillis());
                        broadcastUpdate(intentAction);
                        // Attempts to discover services after successful connection.
                        mBluetoothGatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // 出错断开(如连接失败)时发 ACTION_GATT_CONNECTED_FAIL
                        intentAction = status == BluetoothGatt.GATT_SUCCESS ? ACTION_GATT_DISCONNECTED : ACTION_GATT_CONNECTED_FAIL;
                        isRecData=false;
                        isPreferences.updateSp("sb_device_islinking",false);
                        isPreferences.updateSp("sb_device_link_time",System.currentTimeMillis());
                        broadcastUpdate(intentAction);
                        stopRec();
                    }
                    // Sent after every state change, including the disconnect branch; a connect
                    // that cannot start is reported with isLinkErr true from onStartCommand
                    // instead.
                    sendBroadcast(new Intent("device_linkStateChange").putExtra("isLinkErr",false));
              } catch (Exception e) {
              }

	      }

	      @Override
	      public void onServicesDiscovered(BluetoothGatt gatt, int status) {
	          if (status == BluetoothGatt.GATT_SUCCESS) {
      		try {
    			// A device lacking the heart-rate service, characteristic or descriptor makes
    			// initBetteryService throw, and the catch leaves the link up with no
    			// notifications.
    			initBetteryService();	
    			
   		 } catch (Exception e) {
 		}
	          } 
	      }

	      @Override
	      public void onCharacteristicRead(BluetoothGatt gatt,
	                                       BluetoothGattCharacteristic characteristic,
	                                       int status) {
	      }

	      @Override
	      public void onCharacteristicChanged(BluetoothGatt gatt,
	                                          BluetoothGattCharacteristic characteristic) {
	    	  try {
          	//代表有数据接收
  				if(isRecData){
        			sendBroadcast(new Intent("device_linkStateChange").putExtra("onClose",false));
  				Log.i("qwe", "tag sssddd3=处理 心率 数据");
  				byte[] recDataBs=new byte[12];
  				// Keeps bytes 2 to 13 of the value, so it must be at least 14 bytes long; a
  				// shorter one throws and the catch drops that notification.
  				System.arraycopy(characteristic.getValue(), 2, recDataBs, 0, 12);
  				if (!recData.equals("")) {
  					recData+=";";
				}
  				String recDataMessage=ConvertHexByteArrayToString(recDataBs);
  			recData+=recDataMessage;
  			if (sendtime==0) {
  				sendtime=System.currentTimeMillis();
			}
  			// Example: notifications arrive 0, 400, 800 and 1000 ms after sendtime was set. The
  			// first three only append; the fourth finds 1000 ms elapsed and sends all four groups
  			// joined by ';', emptying the buffer.
  			if (System.currentTimeMillis()-sendtime>=1000) {
  				sendtime=System.currentTimeMillis();
  				String sendData=recData;
  				recData="";
  				sendWSMsg(sendData);
			}
  			}
  		 } catch (Exception e) {
  	} 

	      }
	  };
	  private void initBetteryService() {
		    HeartRate = mBluetoothGatt.getService(UUID.fromString(UUID_HR));
		    characHR = HeartRate.getCharacteristic(UUID.fromString(UUID_HR_CHAR));
		    dptorHR = characHR.getDescriptor(UUID.fromString(UUID_DPT));
		    // The descriptor write asks the device to send notifications, while
		    // setCharacteristicNotification lets Android pass them to onCharacteristicChanged;
		    // both are needed.
		    dptorHR.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		    mBluetoothGatt.writeDescriptor(dptorHR);
		    mBluetoothGatt.setCharacteristicNotification(characHR, true);
	}

	private void broadcastUpdate(final String action) {
		    final Intent intent = new Intent(action);
		    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported. Preferences are created here and again lazily in
		// onStartCommand, because every callback reads isPreferences.
		isPreferences=new sPreferences(this);
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (isPreferences==null) {
				isPreferences=new sPreferences(this);
			}
			// A null intent throws here and the command is ignored. A true result from connect
			// only means a GATT attempt is pending, with its outcome arriving in
			// onConnectionStateChange.
			if(intent.getAction().equals("device_connect")){
				Log.i("qwwww", "===================="); 
				if(!connect(isPreferences.getSp().getString("sb_device_id", ""))){
	  				   sendBroadcast(new Intent("device_linkStateChange").putExtra("isLinkErr",true));
	  				   broadcastUpdate(ACTION_GATT_CONNECTED_FAIL);
	  			   }
			}
			if(intent.getAction().equals("device_unconnect")){
			
			 disconnect();
			}
			
			if(intent.getAction().equals("device_start_rec")){
			  startRec();
			 }
			if(intent.getAction().equals("device_stop_rec")){
		       stopRec();
			}
		} catch (Exception e) {
		}
	
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void sendWSMsg(String tmp) {
		
		// Example: with tmp "a;b" and recData "c", the batch is put back as "a;b;c", keeping older
		// data first.
		if (!wsCon.isConnected()) {
			try {
				wsCon.connect(wsUrl, mWebSocketHandler);
			} catch (Exception e) {
			}
			// 连接打开之前发不出去: 这批数据并入下一批
			recData = recData.equals("") ? tmp : tmp + ";" + recData;
			return;
		}
 		try {
 			 // Batches are sent only once m_initDataId is set, and are discarded otherwise. Each
 			 // message is initDataId|scoreDataId|language|data; when isCompletionListener is 1,
 			 // "DataEnd" follows and the flag is reset so it goes out once.
 			 if (!"".equals(isPreferences.getSp().getString("m_initDataId", ""))) {
		    Log.i("qwerty", isPreferences.getSp().getInt("isCompletionListener",0)+"======================");
				Log.i("qwerty", "sendWSMsg()");
				 wsCon.sendTextMessage(isPreferences.getSp().getString("m_initDataId", "10110")+"|"+
						 isPreferences.getSp().getString("m_scoreDataId", "10183")+"|"+isPreferences.getSp().getInt("i_language", 1)+"|"+tmp);
            if (isPreferences.getSp().getInt("isCompletionListener",0)==1) { //最后一批之后结束
               Log.i("qwerty", "sendWSMsg1()");
               wsCon.sendTextMessage("DataEnd");
               isPreferences.updateSp("isCompletionListener", 0);
			}
 		   }
		} catch (Exception e) {
		}
         
 		
	}
	private void startRec() {
		// Connection errors are swallowed, so a failed start shows only as no onOpen and isRecData
		// staying as it was.
		if (isdoingclose) {
			iswopen=true;
       }else{
			try {
				wsCon.connect(wsUrl, mWebSocketHandler);
			} catch (Exception e) {
			}
        }
        
	}
	private void stopRec() {
		// isRecData is cleared first so that new notifications stop being buffered; the socket
		// close completes later in onClose.
		isRecData=false;
        if (wsCon.isConnected()) {
        	isdoingclose=true;
        	wsCon.disconnect();
		}
	}
	
	private void disconnect() {
	      // Does nothing before the first connect. Otherwise it ends recording and asks the link
	      // to drop, which ends in the disconnected callback; the BluetoothGatt object is kept so
	      // connect can reuse it.
	      if (mBluetoothAdapter == null || mBluetoothGatt == null) {
	          return;
	      }
	      stopRec();
	      isPreferences.updateSp("sb_device_islinking",false);
	      mBluetoothGatt.disconnect();
	  }
	 private boolean connect(String address) {
	      if (address==null) {
				return false;
		   }
		     if(mBluetoothAdapter==null){
			   mBluetoothAdapter=((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

			   if(mBluetoothAdapter== null) {
			      return false;
			  }
		  }
		   //is_device 为 1 时强制重新建立 GATT 连接
		   if (isPreferences.getSp().getInt("is_device",0)==1) {
			   mBluetoothDeviceAddress=null;
		   }
	      if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
	              && mBluetoothGatt != null) {

	          if (mBluetoothGatt.connect()) {
	              isPreferences.updateSp("sb_device_islinking",true);
	              mBluetoothGatt.connect();
	              return true;
	          } else {
	              return false;
	          }
	      }

	       BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		   // is_device is reset before the new connection, so a forced rebuild applies to a single
		   // connect call.
		   isPreferences.updateSp("is_device",0);
	      if (device == null) {
	          return false;
	      }
	     // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
	      if (mBluetoothGatt != null) {
	          // The previous BluetoothGatt is closed before a new one is made so that its client
	          // and callbacks are released.
	          mBluetoothGatt.close();
	          mBluetoothGatt = null;
	      }
	      mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
	      mBluetoothDeviceAddress = address;
	      return true;
	  }
}
