/*
 * Keeps one shared link between the app and a bound BleService. onServiceBound stores the service
 * and registers bleCallback, and from then on connection events arrive in that listener and become
 * app-wide broadcasts. On connect the callback records the address and the GATT handle; the read,
 * notify and send methods check that handle for null before using it, and disconnects and errors
 * clear it through resetGatt. After services are found, either a repeating reaction timer starts
 * or a stepped timer enables notification, reads two characteristics and then schedules one send.
 * Outgoing bytes pass through MessageCrypto and are written without response.
 */
package app.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;
import com.ble.ble.BleService;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import config.AppConstants;
import app.hex.HexUtil;
import app.util.BleBroadcastUtils;
import ble.gatt.GattEventListener;

public class BleProxy {

	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	public static BleProxy instance;
	public Context context;
	public BleService bleService;
	public String address;
	public BluetoothGatt gatt;
	/**
	 * MessageCrypto's methods are static, so this instance shares its keys with any other
	 * MessageCrypto used here.
	 */
	public MessageCrypto messageCodec = new MessageCrypto();
	/**
	 * Read only by ReactionTask; while it is false the 200 ms ticks send nothing.
	 */
	public boolean sendEnabled = true;
	public NotificationManager notificationManager = null;
	/**
	 * Set once the notification channel exists, so buildForegroundNotification creates the channel
	 * at most once for each proxy.
	 */
	public boolean channelCreated = false;
	/**
	 * Replaced by enableNotifications on each call.
	 */
	public Timer reactionTimer;

	/**
	 * Runs every 200 ms once enableNotifications has scheduled it. A tick sends zeroByte with a
	 * packet header (isAdd true) only if isSending and isDiscovering are both set, the "reaction"
	 * preference is empty or "true", and sendEnabled holds.
	 */
	public class ReactionTask extends TimerTask {
		@Override
		public void run() {

			// cancel() stops only this task; the Timer that scheduled it is not cancelled here.
			if (bleService == null) {
				Log.e("LeProxy", "onServicesDiscovered() - cancel send timer");
				this.cancel();
				return;
			}
			//发现服务之后是否可以进行反馈
			if (BleBroadcastUtils.isSending && BleBroadcastUtils.isDiscovering) {

				String setting = BleBroadcastUtils.getStringPref(MyApplication.getAppContext(), "reaction");

				if("".equals(setting)||"true".equals(setting)){
					if(sendEnabled){
						sendMessage(ProtocolCommands.zeroByte, true);
					}
				}

			}
		}
	}

	/**
	 * One-shot task that sends defaultKey as it is (isAdd false, so no header is added before
	 * encryption).
	 */
	public class SendMessageTask extends TimerTask {
		@Override
		public void run() {

			if (bleService == null) {
				Log.e("LeProxy", "onServicesDiscovered() - cancel send timer");
				this.cancel();
				return;
			}
			sendMessage(ProtocolCommands.defaultKey,false);
		}
	}

	/**
	 * Scheduled with a 500 ms delay and a 500 ms period, so step 0 runs at 500 ms and enables
	 * notification. Step 1 runs at 1000 ms: it starts the firmware read and broadcasts state 12.
	 * Step 2 runs at 1500 ms: it starts the second read and queues SendMessageTask for about 1700
	 * ms. The tick at 2000 ms cancels the task.
	 */
	public class ServiceDiscoveryTask extends TimerTask {
		public int step = 0;
		@Override
		public void run() {
			switch (step) {
				case 0:
					BleProxy.this.enableNotify("", true);
					break;
				case 1:
					requestFirmwareVersion();
					Log.i("LeProxy", "onServicesDiscovered() - send broadcast");
					BleBroadcastUtils.broadcastState("com.tuner168.bodyguards.connect.STATE",
                            12, BleProxy.this.context);//广播发送此数据,如果需要使用和显示
					break;
				case 2:
					// A step after the first read, which must have answered before the next starts.
					BleProxy.this.readFirmwareVersionNow();
					// Each discovery pass makes its own one-shot Timer for the send.
					Timer discoverTimer = new Timer();
					discoverTimer.schedule(new SendMessageTask(), 200);
					break;
				default:
					cancel();
					break;
			}
			step++;
		}
	}

	/**
	 * Given to the service in onServiceBound; each connection, discovery and characteristic event
	 * of the service is handled here.
	 */
	public final GattEventListener bleCallback = new GattEventListener() {
		@Override
		public void onReliableWrite(String address, int value, int status) {
			super.onReliableWrite(address, value, status);
		}

		@Override
		public void onConnectionError(String mac, int status, int newState) {
			Log.w("LeProxy", "onConnectionError() - status = " + status);
			// Stops the reaction sends and drops the handle before the broadcast, so receivers see
			// state 0 with no GATT in place.
			BleBroadcastUtils.isSending = false;
			BleProxy.this.resetGatt();
			BleBroadcastUtils.broadcastState("com.tuner168.bodyguards.connect.STATE", 0, BleProxy.this.context);
			// This is the proxy's field set in onConnected, not the mac parameter. The retry
			// therefore goes 1 s later, with auto-connect off, to the last connected address.
			if (address != null) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						BleProxy.this.connectDefault(address);

					}
				}, 1000);
			}
		}

		@Override
		public void onConnected(String address) {
			Log.i("LeProxy", "onConnected() - " + address);
			BleProxy.this.address = address;
			// The handle kept here is what every later read, notify and send uses.
			BleProxy.this.gatt = BleProxy.this.bleService.getGatt(address);
			BleBroadcastUtils.isSending = true;
			BleBroadcastUtils.broadcastState("com.tuner168.bodyguards.connect.STATE", 1, context);

		}

		@Override
		public void onConnecting(String address) {
			// Clears any old handle so nothing is sent through it until onConnected stores the new
			// one.
			BleProxy.this.resetGatt();
		}

		@Override
		public void onServicesDiscovered(String address) {
			Log.i("LeProxy", "onServicesDiscovered() - " + address + " " + (!BleBroadcastUtils.isLog));
			// isLog picks the path: when it is false, notification and the 200 ms reaction timer
			// start at once; otherwise the stepped ServiceDiscoveryTask runs.
			if(!BleBroadcastUtils.isLog){
				BleProxy.this.enableNotifications(gatt);
			}else {
				Timer timer = new Timer();

				timer.schedule(new ServiceDiscoveryTask(), 500, 500);
			}
		}

		@Override
		public void onDisconnected(String address) {
			Log.e("LeProxy", "onDisconnected() - " + address);
			// Releases the connection in the service before the local handle is cleared.
			BleProxy.this.disconnectDevice(address);
			BleProxy.this.resetGatt();
			BleBroadcastUtils.isSending = false;
			BleBroadcastUtils.broadcastState("com.tuner168.bodyguards.connect.STATE", 0, BleProxy.this.context);
		}

		@Override
		public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status) {
			// Handles results of requestFirmwareVersion and readFirmwareVersionNow; a status other
			// than success is only logged.
			String uuid = characteristic.getUuid().toString();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i("LeProxy", "uuid1: " + uuid);
				byte[] bs = characteristic.getValue();
				String data = null;
				// The UTF-8 text is used for the log; receivers get the characteristic itself.
				// UTF-8 is always supported, so the catch does not run in practice.
				try {
					data = new String(bs, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				if (bs != null && bs.length > 0) {
					Log.i("LeProxy", "Read<--" + data);
					BleBroadcastUtils.broadcastCharacteristic(address, "com.tuner168.bodyguards.ACTION_CHARACTERISTIC_READ", characteristic, BleProxy.this.context);
				}
			} else {
				Log.e("LeProxy", "onCharacteristicRead() - " + uuid + " status = " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(String address, BluetoothGattCharacteristic characteristic, int status) {
			String uuid = characteristic.getUuid().toString();
			// Characters 4 to 7 of the UUID string; for "00001001-0000-1000-8000-00805f9b34fb"
			// this gives "1001".
			String uuidShort = uuid.substring(4, 8);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] message = characteristic.getValue();
				String temp;
				// The first branch logs the decrypted bytes beside the raw ones, and logs nothing
				// if decryption returns null. The other branch logs the raw hex only.
				if ( uuid.equals("")) {
					byte[] decrypted = BleProxy.this.messageCodec.decrypt(message);
					if (decrypted == null) {
						return;
					} temp = "onCharacteristicWrite() - uuid:0x" + uuidShort + " [" + HexUtil.toHexString(decrypted) + "] " + HexUtil.toHexString(message);
				} else {
					temp = "onCharacteristicWrite() - uuid:0x" + uuidShort + " [" + HexUtil.toHexString(message) + "]";
				}
				Log.i("LeProxy", temp);
			} else {
				Log.e("LeProxy", "onCharacteristicWrite() - uuid:0x" + uuid + " status = " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
			String uuid = characteristic.getUuid().toString();
			String uuidShort = uuid.substring(4, 8);
			String hexValue = HexUtil.toHexString(characteristic.getValue());
			// The first branch decrypts the value and broadcasts the plain bytes on the DATA
			// action. The second decrypts only for the log and broadcasts the characteristic. Any
			// other UUID is logged and broadcast raw.
			if ("".equals(uuid)) {
				byte[] bs = characteristic.getValue();
				if (bs != null && bs.length > 0) {
					// A new MessageCrypto gives the same result as messageCodec, because the keys
					// and methods are static.
					bs = new MessageCrypto().decrypt(bs);
					BleBroadcastUtils.logHex("LeProxy", uuidShort + "<--1002", bs);
					BleBroadcastUtils.broadcastData("com.tuner168.bodyguards.connect.DATA", bs, BleProxy.this.context);
				}
			} else if ("".equals(uuid)) {
				byte[] bs = characteristic.getValue();
				bs = BleProxy.this.messageCodec.decrypt(bs);
				BleBroadcastUtils.logHex("LeProxy", "<--1004---", bs);
				// Receives the characteristic, not bs, so the decrypted bytes from this branch
				// only reach the log.
				BleBroadcastUtils.broadcastDecodedData(AppConstants.ACTION_DECODED_DATA, characteristic, BleProxy.this.context);
			} else {
				Log.d("LeProxy", uuid + " <-- " + hexValue);
				BleBroadcastUtils.broadcastCharacteristic(address, "com.tuner168.bodyguards.ACTION_CHARACTERISTIC_CHANGED", characteristic, BleProxy.this.context);
			}
		}
	};

	public BleProxy(Context context) {
		this.context = context;
	}

	/**
	 * Later calls return the same proxy and ignore the context they pass.
	 */
	public static BleProxy getInstance(Context mContext) {
		if (instance == null) {
			instance = new BleProxy(mContext);
		}
		return instance;
	}

	/**
	 * Same as connect(address, false); returns false until onServiceBound has stored a service.
	 */
	public boolean connectDefault(String address) {
		if (bleService != null) {
			Log.e("LeProxy", "connect() - " + address);
			return bleService.connect(address, false);
		}
		return false;
	}
	public boolean connect(String address,boolean autoConnect) {
		if (bleService != null) {
			Log.e("LeProxy", "connect() - " + address + ", autoConnect="+autoConnect);
			return bleService.connect(address, autoConnect);
		}
		return false;
	}
	/**
	 * Notification is set directly on the given handle, and the call returns that result. The
	 * reaction timer is restarted whatever that result is, firing at once and then every 200 ms.
	 */
	public boolean enableNotifications(BluetoothGatt mGatt) {
		if (mGatt == null) {
			Log.e("LeProxy", "notify gatt == null");
			return false;
		}
		BluetoothGattService service = mGatt.getService(UUID.fromString(""));
		if (service == null) {
			Log.e("LeProxy", "notify service == null");
			return false;
		}
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(""));
		boolean success = mGatt.setCharacteristicNotification(characteristic,
				true);
		// One reaction timer at a time: a new connection's replaces the last one's.
		if (reactionTimer != null) {
			reactionTimer.cancel();
		}
		reactionTimer = new Timer();
		reactionTimer.schedule(new ReactionTask(), 0,200);
		return success;
	}

	/**
	 * Unlike enableNotifications, this goes through bleService.setNotification with the stored
	 * handle. It returns false when the handle, the service or the named characteristic is
	 * missing.
	 */
	public boolean enableNotify(String uuid, boolean setEnable) {

		if (gatt == null) {
			Log.e("LeProxy", "notify() -  mGatt == null");
			return false;
		}

		BluetoothGattService service = gatt.getService(UUID.fromString(""));
		if (service == null) {
			Log.e("LeProxy", "notify() - No service: 00001000-0000-1000-8000-00805f9b34fb");
			return false;
		}

		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(uuid));
		if (characteristic != null) {
			return bleService.setNotification(gatt, characteristic, setEnable);
		}

		Log.e("LeProxy", "notify() - No characteristic: " + uuid);
		return false;
	}

	/**
	 * true means only that the read was queued; the value arrives later in onCharacteristicRead.
	 */
	public boolean requestFirmwareVersion() {

		if (gatt == null) {
			Log.e("LeProxy", "readFwVersion() - mGatt == null");
			return false;
		}

		BluetoothGattService service = gatt.getService(UUID.fromString(""));
		if (service == null) {
			Log.e("LeProxy", "readFwVersion() - No service: 0000180A-0000-1000-8000-00805f9b34fb");
			return false;
		}

		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(""));
		if (characteristic == null) {
			Log.e("LeProxy", "readFwVersion() - No characteristic: 00002A28-0000-1000-8000-00805f9b34fb");
			return false;
		}

		return gatt.readCharacteristic(characteristic);
	}


	/**
	 * Does nothing until both an address and a service exist. Auto-connect is turned off for the
	 * address before it is disconnected. The address field is kept.
	 */
	public void disconnect(){

		if(address!=null&&bleService!=null){
			Log.e("LeProxy", "disconnect() - " + address);
			bleService.setAutoConnect(address, false);
			bleService.disconnect(address);
			BleBroadcastUtils.isSending = false;
			resetGatt();
		}

	}
	/**
	 * Uses notification id 1; before Android O a bare Notification is passed.
	 */
	public void startForegroundService() {
		if (bleService != null) {
			Notification notification;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification = this.buildForegroundNotification();
			} else {
				notification = new Notification();
			}
			bleService.startForeground(1, notification);
		}
	}

	/**
	 * Works like requestFirmwareVersion on another service, but a missing service also sets
	 * MyApplication.serviceFound to false.
	 */
	public final boolean readFirmwareVersionNow() {
		if (this.gatt == null) {
			Log.e("LeProxy", "readFwVersion() - mGatt == null");
			return false;
		} else {
			BluetoothGattService service = this.gatt.getService(UUID.fromString(""));
			if (service == null) {
				Log.e("LeProxy", "readFwVersion() - No service: 933d87bd-63d6-14ab-e911-f312d435317e");
				MyApplication.serviceFound =false;
				return false;
			} else {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(""));
				if (characteristic == null) {
					Log.e("LeProxy", "readFwVersion() - No characteristic: 953d87bd-63d6-14ab-e911-f312d435317e");
					return false;
				}
				return this.gatt.readCharacteristic(characteristic);
			}
		}
	}

	/**
	 * The binder must be the service's LocalBinder, or the cast throws. Until this runs, connect,
	 * disconnect and getRssi do nothing useful.
	 */
	public void onServiceBound(IBinder binder) {
		BleService.LocalBinder mLocalBinder = (BleService.LocalBinder) binder;
		this.bleService = mLocalBinder.getService(this.bleCallback);
		this.bleService.initialize();
		this.bleService.G(false);
		this.bleService.setMaxConnections(1);
		this.bleService.setConnectTimeout(5000);
		Log.e("LeProxy", "initBleService() - mBleService=" + this.bleService);
	}

	/**
	 * Only drops the reference; the connection itself stays with the service.
	 */
	public final void resetGatt() {
		if(this.gatt!=null){
			this.gatt=null;
		}

	}

	/**
	 * Encrypts message, adding the packet header when isAdd is true, and writes it without
	 * response. Returns whether the write was queued. Any exception, such as from a one-byte
	 * message in copyRange, is printed and gives false.
	 */
	public boolean sendMessage(byte[] message,boolean isAdd){
		try{
		if (gatt == null||message==null||message.length==0) {
			Log.e("LeProxy", "sendMessage() - mGatt == null || message == null || message.length == 0");
			return false;
		}

		UUID serviceUuid = UUID.fromString("");
		BluetoothGattService service = gatt.getService(serviceUuid);
		if (service == null) {
			Log.e("LeProxy", "sendMessage() - No service: 00001000-0000-1000-8000-00805f9b34fb");
			return false;
		}

		UUID characteristicUuid = UUID.fromString("");
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		if (characteristic == null) {
			Log.e("LeProxy", "sendMessage() - No characteristic: 00001001-0000-1000-8000-00805f9b34fb");
			return false;
		}
		byte[] bs = this.messageCodec.encrypt(message, isAdd);

			characteristic.setValue(bs);
		// Checked after encrypting, so a message starting 0xAA 0x0E still uses the key chosen
		// before. Clearing isNotifyEnabled makes later encrypt and decrypt calls use buildKey.
		if (Arrays.equals(FrameParser.copyRange(message, 0, 2), new byte[]{(byte) 170, (byte) 14})) {
			BleBroadcastUtils.isNotifyEnabled = false;
		}
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		return gatt.writeCharacteristic(characteristic);
			}catch (Exception e){
			e.printStackTrace();
			}

		return false;
	}

	/**
	 * Returns 0 when no service or address is known.
	 */
	public int getRssi() {
		if (bleService != null && address != null) {
			return bleService.getRssi(address);
		} else {
			Log.e("LeProxy", "mBleService=" + bleService + ", mAddress=" + address);
			return 0;
		}
	}

	public final void disconnectDevice(String address) {
		if (bleService != null) {
			bleService.releaseConnection(address);

		}
	}

	/**
	 * On Android O and later the manager is fetched lazily and a channel named by the package id
	 * is created once. Earlier versions use the builder without a channel.
	 */
	public final Notification buildForegroundNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) context.getSystemService("notification");
			}
			String id = context.getPackageName();
			if (!channelCreated) {

				NotificationChannel channel = new NotificationChannel(id, "BLE_CONNECT", NotificationManager.IMPORTANCE_DEFAULT);
				channel.enableLights(true);
				channel.setLightColor(Color.BLUE);
				channel.setShowBadge(true);
				notificationManager.createNotificationChannel(channel);
				channelCreated = true;
			}
			builder = new Notification.Builder(context, id);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle("蓝牙正在连接")
				.setContentText("正在后台运行")
				.setWhen(System.currentTimeMillis());
		return builder.build();
	}

}
