/*
 * Keeps a BLE link to a watch, reassembles the framed messages it sends, and answers them with
 * acknowledgements, the current time or step-sync replies. A connect opens GATT, and discovery is
 * announced by a package-scoped broadcast. This service's own receiver catches that broadcast,
 * picks the notify and write characteristics and enables indications. Incoming indications travel
 * the same broadcast route into a reassembly buffer and are parsed by command and sub-command.
 * Replies go out in 20-byte chunks, each next chunk sent from the write-completion callback. When
 * the stored preference allows, incoming calls and texts trigger a reconnect to the last address.
 */
package com.quaneno.watchapp.BlueTooth;

import android.annotation.SuppressLint;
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.quaneno.watchapp.UtilsManager.Contant;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceBluetoothService extends Service {
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Last address passed to connect. onStart and the call and SMS handlers reconnect to it.
	 */
	private String mBluetoothDeviceAddress;
	private String mBluetoothDeviceName;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private BluetoothGattCharacteristic mWriteCharacteristic;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Set only when a reconnect started by an incoming call or SMS was begun. Static, so shared
	 * across instances.
	 */
	private static boolean incomingFlag = false;
	private static boolean smscomingFlag = false;
	private static String incoming_number = null;

	/**
	 * Holds the local STATE_* values. It is set to connecting when an attempt starts and updated
	 * by the GATT callback.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	/**
	 * Size of both the outgoing chunk buffer gvalue and the incoming reassembly buffer mArray.
	 */
	public static final int CACHE_SIZE = 1024;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Hands bound clients this service instance directly. getService is package-private, so only
	 * classes in this package can call it.
	 */
	public class LocalBinder extends Binder {
		DeviceBluetoothService getService() {
			return DeviceBluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. Here close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();

		// Registered here and removed in onDestroy. The GATT callback reports through broadcasts,
		// so discovery and incoming data reach this service only while the receiver is registered.
		registerReceiver(mLocalReceiver, makeLocalIntentFilter());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The extras macaddr and bindname replace the stored target. With a null intent it
		// reconnects to the last known address.
		String address = mBluetoothDeviceAddress;
		if (intent != null) {
			address = intent.getStringExtra("macaddr");
			mBluetoothDeviceName = intent.getStringExtra("bindname");
		}
		connect(address);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		close();

		unregisterReceiver(mLocalReceiver);
	}

	// 广播
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// Restricting the broadcast to this package means only receivers in this app get GATT
		// events.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Sends read results as text: the bytes decoded as a string, a newline, then a hex dump. For
	 * example, bytes 48 69 give "Hi\n48 69 ".
	 */
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

			final byte[] data = characteristic.getValue();

			if (data != null && data.length > 0) {
				final StringBuilder stringBuilder = new StringBuilder(data.length);
				for (byte byteChar : data)
					stringBuilder.append(String.format("%02X ", byteChar));

				intent.putExtra("com.quaneno.watchman.EXTER_DATA", new String(data)
						+ "\n" + stringBuilder.toString());
			}

		intent.setPackage(getPackageName());
		sendBroadcast(intent);

	}

	/**
	 * Unlike the read path, this passes indication bytes raw. appDeviceDataExchange reads them
	 * back with getByteArrayExtra under the same key.
	 */
	@SuppressLint("NewApi")
	private void broadcastUpdateIndicate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		final byte[] data = characteristic.getValue();

		if (data != null && data.length > 0) {
			intent.putExtra("com.quaneno.watchman.EXTER_DATA", data);
		}

		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@SuppressLint("NewApi")
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true once a connection attempt has started, not when the link is up; the
	 * GATT_CONNECTED broadcast signals that.
	 */
	public boolean connect(final String address) {
		boolean res = false;
		if (mBluetoothAdapter == null || address == null || address.isEmpty())
			return res;

		if ((mBluetoothDeviceAddress != null & address
				.equals(mBluetoothDeviceAddress))
				&& mBluetoothGatt != null) {
			// With the same address and a live GATT object, the existing client is reused instead
			// of opening another. After a disconnect callback, close() has cleared mBluetoothGatt,
			// so that case takes the connectGatt branch.
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_CONNECTING;
				res = true;
			}
		} else {
			final BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			if (device == null) {
				return res;
			}

			// autoConnect false asks for a direct connection attempt. Results come through
			// mGattCallback.
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);

			mBluetoothDeviceAddress = address;
			mConnectionState = STATE_CONNECTING;

			res = true;
		}

		return res;
	}

	// Disconnects an existing connection or cancel a pending connection. The
	// disconnection result is reported asynchronously through the
	// {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	// callback.
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}

		mBluetoothGatt.disconnect();

		// Cleared so the next service discovery resolves them afresh. The GATT object itself is
		// released later, when the disconnect callback calls close().
		mWriteCharacteristic = null;
		mNotifyCharacteristic = null;
	}

	/**
	 * Releases the GATT client and nulls it. Called from onUnbind, onDestroy and the disconnect
	 * callback.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	@SuppressLint("newApi")
	public List<BluetoothGattService> getSupportedGattServices() {
		// Null until connect has created a GATT client, and null again after close.
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	/**
	 * Shows nothing on screen. It scans every characteristic of every service, keeping the one
	 * with UUID fff2 for notifications and fff1 for writes. If several match, the last one found
	 * wins.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();

			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				final String charUuidStr = gattCharacteristic.getUuid()
						.toString();
				if (charUuidStr
						.equalsIgnoreCase("0000fff2-0000-1000-8000-00805f9b34fb")) {
					mNotifyCharacteristic = gattCharacteristic;
				}
				if (charUuidStr
						.equalsIgnoreCase("0000fff1-0000-1000-8000-00805f9b34fb")) {
					mWriteCharacteristic = gattCharacteristic;
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}

		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

			// 0x2902 is the standard Client Characteristic Configuration descriptor. Writing
			// ENABLE_INDICATION_VALUE to it makes the watch send indications, which arrive in
			// onCharacteristicChanged.
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID
							.fromString("00002902-0000-1000-8000-00805f9b34fb"));

			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

			mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Chunk size for writes. 20 bytes is the payload of one write at the default BLE MTU of 23.
	 */
	private static final int MAX_BLE_LEN = 20;
	/**
	 * The outgoing message is copied here so onCharacteristicWrite can send the remaining chunks.
	 * cacheCount is its length and sendIndex the number of bytes already handed to the GATT.
	 */
	byte[] gvalue = new byte[CACHE_SIZE];
	int cacheCount = 0;
	int sendIndex = 0;

	// Sends the first chunk; the rest follows from onCharacteristicWrite
	@SuppressLint("NewApi")
	public void writeRXCharacteristic(
			BluetoothGattCharacteristic characteristic, byte[] value) {
		cacheCount = value.length;
		sendIndex = 0;
		int i;
		for (i = 0; i < value.length; i++) {
			gvalue[i] = value[i];
		}

		// For example, a 45-byte message sends bytes 0–19 here with sendIndex 20. Write callbacks
		// then send 20–39 (sendIndex 40), then 40–44 (sendIndex 45), and the next callback resets
		// both counters to 0.
		if (cacheCount > MAX_BLE_LEN) {
			sendIndex = MAX_BLE_LEN;
		} else {
			sendIndex = cacheCount;
		}

		byte[] added = new byte[sendIndex];
		for (i = 0; i < added.length; i++) {
			added[i] = gvalue[i];
		}

		characteristic.setValue(added);

		// Only the first chunk is written here. Android GATT allows one outstanding write, so each
		// next chunk waits for onCharacteristicWrite.
		mBluetoothGatt.writeCharacteristic(characteristic);

	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			String intentAction;
			// Service discovery starts only after the link is up. Its result arrives in
			// onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = "com.quaneno.watchman.GATT_CONNECTED";
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(intentAction);

				mBluetoothGatt.discoverServices();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = "com.quaneno.watchman.GATT_DISCONNECTED";
				mConnectionState = STATE_DISCONNECTED;
				// Closing on disconnect releases the client, so the next connect builds a new GATT
				// object.
				close();

				broadcastUpdate(intentAction);

			}
		}

		// Failed discovery broadcasts nothing, so the characteristics stay unresolved.
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate("com.quaneno.watchman.GATT_SERVICES_DISCOVERED");
			}

		}

		// Indications from the watch are forwarded as raw bytes to this service's own receiver.
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdateIndicate("com.quaneno.watchman.INDI_DATA_AVAILABLE",
					characteristic);
		}

		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate("com.quaneno.watchman.DATA_AVAILABLE",
						characteristic);
			}
		}

		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Each completed write sends the next chunk of up to 20 bytes from gvalue until
			// sendIndex reaches cacheCount; then the counters reset.
			if (sendIndex < cacheCount) {
				if (cacheCount - sendIndex > MAX_BLE_LEN) // 20
				{
					byte[] added = new byte[MAX_BLE_LEN];
					for (int i = 0; i < added.length; i++) {
						added[i] = gvalue[sendIndex + i];
					}
					sendIndex += MAX_BLE_LEN;
					characteristic.setValue(added);
					mBluetoothGatt.writeCharacteristic(characteristic);
				} else {
					byte[] added = new byte[cacheCount - sendIndex];
					for (int i = 0; i < added.length; i++) {
						added[i] = gvalue[sendIndex + i];
					}
					sendIndex += cacheCount - sendIndex;
					characteristic.setValue(added);
					mBluetoothGatt.writeCharacteristic(characteristic);
				}
			} else {
				cacheCount = 0;
				sendIndex = 0;
			}
		}

	};

	// 蓝牙消息广播处理
	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On a discovery result, resolve the notify and write characteristics, and enable
			// indications only when both exist, since replies need the write one.
			if ("com.quaneno.watchman.GATT_SERVICES_DISCOVERED".equals(action)) {
				displayGattServices(getSupportedGattServices());

				if (mNotifyCharacteristic != null && mWriteCharacteristic != null) {
					int charaProp = mNotifyCharacteristic.getProperties();
					if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
						setCharacteristicNotification(mNotifyCharacteristic,
								true);
					}
				}

			} else if ("com.quaneno.watchman.INDI_DATA_AVAILABLE".equals(action)) {
				// Each INDI_DATA_AVAILABLE carries one indication's bytes. A frame may span
				// several indications, hence the reassembly in appDeviceDataExchange.
				appDeviceDataExchange(intent);
			} else if(action.equals("com.quaneno.watchman.DISCONNECTED")){
				disconnect();
			}

			else if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				// The phone_flag preference defaults to true. When it is set, an incoming SMS
				// reconnects to the last watch, and smscomingFlag records that the attempt
				// started.
				Boolean phone_flag = SharedPreferenceUtil.getBooleanValue(
						DeviceBluetoothService.this, "phone_flag", true);
				if (phone_flag) {
					if(connect(mBluetoothDeviceAddress))
					{
						smscomingFlag = true;
					}
				}
			} else if (action.equals("android.intent.action.PHONE_STATE")) {
				// call_state：0为无，1是响铃，2是通话

				Boolean phone_flag = SharedPreferenceUtil.getBooleanValue(
						DeviceBluetoothService.this, "phone_flag", true);
				if (phone_flag) {

					TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);

					// Only the ringing state acts. It reconnects to the last watch and, if the
					// attempt started, keeps the caller's number from the broadcast extra.
					switch (tm.getCallState()) {
						case TelephonyManager.CALL_STATE_IDLE:// 无状态
							if (incomingFlag) {

							}
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK:// 通话时
							if (incomingFlag) {

							}
							break;
						case TelephonyManager.CALL_STATE_RINGING:// 来电响铃时
							if(connect(mBluetoothDeviceAddress)){
								incomingFlag = true;// 标识当前是来电
								incoming_number = intent
										.getStringExtra("incoming_number");
							}
							break;
					}
				}
			}
		}
	};

	/**
	 * Mixes this service's own GATT event actions with system telephony and SMS actions, so one
	 * receiver handles both.
	 */
	private static IntentFilter makeLocalIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.quaneno.watchman.GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.quaneno.watchman.INDI_DATA_AVAILABLE");
		// Call System
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		// Message System
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

		//主动解除连接
		intentFilter.addAction("com.quaneno.watchman.DISCONNECTED");

		return intentFilter;
	}

	/**
	 * Reassembly buffer for incoming frames. The first mRecvCount bytes are valid, and the count
	 * is reset to 0 after a complete frame is handled.
	 */
	private byte[] mArray = new byte[CACHE_SIZE];
	private int mRecvCount = 0;

	private void appDeviceDataExchange(Intent intent) {

		byte[] array = intent.getByteArrayExtra("com.quaneno.watchman.EXTER_DATA");
		if (array == null) {
			return;
		}

		// 长度处理
		int count = array.length;
		// Clamps to the free space: with 1020 bytes held and 10 arriving, only the first 4 are
		// copied.
		if (mRecvCount + array.length > CACHE_SIZE) {
			count = CACHE_SIZE - mRecvCount;
		}

		if (count > 0) {

			for (int i = 0; i < count; i++) {
				this.mArray[this.mRecvCount + i] = array[i];
			}
			this.mRecvCount += count;

			// The 8-byte header is start, version, big-endian total frame length, command and
			// sequence number. Nothing is parsed until all eight bytes are in.
			if (this.mRecvCount >= 8) {
				byte start = this.mArray[0];
				byte version = this.mArray[1];
				short length = (short) (((0xff & this.mArray[2]) << 8)
						| (0xff & this.mArray[3]));

				short command = (short) (((0xff & this.mArray[4]) << 8)
						| (0xff & this.mArray[5]));
				short seq = (short) (((0xff & this.mArray[6]) << 8)
						| (0xff & this.mArray[7]));

				// The length field counts the header too. A 30-byte frame arriving as 20 then 10
				// bytes waits after the first call and is handled on the second.
				if (this.mRecvCount >= length) {

					// command
					switch (command) {
					case 0x2712: {

						// sub is everything after the header: sub[0] is a sub-version and sub[1]
						// selects the sub-command. Cases that read payload bytes check their
						// minimum length first.
						byte[] sub = new byte[this.mRecvCount - 8];
						for (int i = 0; i < this.mRecvCount - 8; i++) {
							sub[i] = this.mArray[i + 8];
						}

						if (sub.length < 2) {
							break;
						}
						byte subVersion = sub[0];
						byte subCmdID = sub[1];
						byte[] mData;
						switch (subCmdID) {
								case Contant.WATCHERMAN_CMD_TYPE_VERSION://终端固件版本信息
									if (sub.length < 4) {
										break;
									}
									// Two big-endian bytes, for example 0x01 0x02, give 258. The
									// value is stored as the device version, then acknowledged
									// with the request's sequence number.
									short firm_ver = (short) (((0xff & sub[2]) << 8)| (0xff & sub[3]));
									SharedPreferenceUtil.setIntValue(this,"device_version",firm_ver);
									SharedPreferenceUtil.setStringValue(this,"device_model","");
									sendCMDResponse(Contant.WATCHERMAN_PROTOCOL_VERSION, sub[1], Contant.CMD_RES_OK, seq);
									break;
								case Contant.WATCHERMAN_CMD_TYPE_BATTERY:
									if (sub.length < 3) {
										break;
									}
									// A battery level ends a sync: it is stored with the sync time
									// and bound address, SYNC_OK is broadcast, and the link is
									// dropped.
									byte power = sub[2];
									sendCMDResponse(Contant.WATCHERMAN_PROTOCOL_VERSION, sub[1], Contant.CMD_RES_OK, seq);
									SharedPreferenceUtil.setIntValue(this,"power_percent",power);
									SharedPreferenceUtil.setLongValue(this,"sync_time",new Date().getTime());
									SharedPreferenceUtil.setStringValue(this,"bindmacaddr",mBluetoothDeviceAddress);
									Intent syncokIntent = new Intent("com.quaneno.watchman.SYNC_OK");
									syncokIntent.setPackage(getPackageName());
									sendBroadcast(syncokIntent);
									disconnect();
									break;
								case Contant.WATCHERMAN_CMD_TYPE_REQUESTTIME: // 当前时间戳(GMT,单位:秒)和当前时区
										// Reply payload: version, the TIME sub-command, current
										// GMT seconds as four big-endian bytes, and the raw
										// time-zone offset in whole hours. UTC+8 gives 28800000 ms
										// → 8; UTC+5:30 truncates to 5; UTC−5 is stored as 0xFB.
										byte[] data = new byte[7];
										data[0] = Contant.WATCHERMAN_PROTOCOL_VERSION;
										data[1] = Contant.WATCHERMAN_CMD_TYPE_TIME;
										long time =new Date().getTime()/ 1000;
										data[2] = (byte) ((time >> 24) & 0xff);
										data[3] = (byte) ((time >> 16) & 0xff);
										data[4]= (byte) ((time >> 8) & 0xff);
										data[5]= (byte) ((time >> 0) & 0xff);
										TimeZone tz = TimeZone.getDefault();
										int offset = tz.getRawOffset();
										offset = offset / 60 / 60 / 1000;
										data[6]= (byte) ((offset >> 0) & 0xff);
										mData=mergeFromFac(data,0x4E22,seq);

										if (mWriteCharacteristic!=null)
											writeRXCharacteristic(mWriteCharacteristic, mData);
										break;
								case Contant.WATCHERMAN_CMD_TYPE_STEP: // 同步计步数据
								{
										if (sub.length < 8) {
											break;
										}
										// Layout: sub[2..3] is the record count and sub[4..7] the
										// start time in seconds. From sub[8] come 8-byte records
										// of end time (4 bytes), steps (2) and type (2).
										short step_count = (short) (((0xff & sub[2]) << 8) | (0xff & sub[3]));
										long beg_time =  ((0xff & sub[4]) << 24) | ((0xff & sub[5]) << 16) |
														((0xff & sub[6]) << 8) | ((0xff & sub[7]) << 0);

										long step_comm_beg_time=0;
										// The bound stops at the last whole record: with count 2
										// and 24 bytes, records start at 8 and 16. Each record
										// spans from the previous end time (the header start for
										// the first) to its own, converted to milliseconds.
										for (int i = 0; i < step_count && i * 8 + 16 <= sub.length; i++) {
											int index = i * 8 + 8;
											long end_time =  ((0xff & sub[index]) << 24) | ((0xff & sub[index+1]) << 16) |
										   		    ((0xff & sub[index+2]) << 8) | ((0xff & sub[index+3]) << 0);
											short step = (short) (((0xff &  sub[index+4]) << 8) | (0xff & sub[index+5]));
											short type = (short) (((0xff &  sub[index+6]) << 8) | (0xff & sub[index+7]));
											if (i==0){
												StepFacade.addStep(DeviceBluetoothService.this,beg_time*1000,end_time*1000,type,step);
											}
											else
											{
												StepFacade.addStep(DeviceBluetoothService.this,step_comm_beg_time*1000,end_time*1000,type,step);
											}
											step_comm_beg_time=end_time;
										}
										// After storing the records, acknowledge with two zero
										// result bytes under the same sequence number.
										data = new byte[4];
										data[0] = Contant.WATCHERMAN_PROTOCOL_VERSION;
										data[1] = Contant.WATCHERMAN_CMD_TYPE_STEP;
										data[2] = 0;
										data[3] = 0;
										mData=mergeFromFac(data,0x4E22,seq);

										if (mWriteCharacteristic!=null)
											writeRXCharacteristic(mWriteCharacteristic, mData);

										break;
								}
						}
						break;
					}
					}
					this.mRecvCount = 0;
				}
			}
		}
	}

	/**
	 * Wraps a payload in the 8-byte header: 0xfe, 0x01, total length, command and sequence, all
	 * big-endian. A 7-byte payload yields a 15-byte frame with length bytes 00 0F.
	 */
	private byte[] mergeFromFac(byte[] facdata, int command, int seq) {
		byte[] mData = new byte[facdata.length + 8];
		mData[0] = (byte) 0xfe;
		mData[1] = (byte) 0x01;
		mData[2] = (byte) ((mData.length >> 8) & 0xff);
		mData[3] = (byte) ((mData.length >> 0) & 0xff);
		mData[4] = (byte) ((command >> 8) & 0xff);
		mData[5] = (byte) ((command >> 0) & 0xff);
		mData[6] = (byte) ((seq >> 8) & 0xff);
		mData[7] = (byte) ((seq >> 0) & 0xff);
		for (int j = 0; j < facdata.length; j++) {
			mData[j + 8] = facdata[j];
		}
		return mData;
	}

	private boolean sendCMDResponse(byte cmd_version, byte cmd_id, short res, int seq) {
		// Four-byte payload: version, sub-command id and the 16-bit result. Echoing the request's
		// seq lets the watch match the reply to its request.
		byte [] cmd={cmd_version,cmd_id,(byte) ((res >> 8) & 0xff),(byte) ((res >> 0) & 0xff)};

		byte[] mData=mergeFromFac(cmd,0x4E22,seq);

		if (mWriteCharacteristic!=null)
			writeRXCharacteristic(mWriteCharacteristic, mData);
		return true;
	}
}
