/*
 * Holds shared constants: broadcast action strings and an extra key for passing data, the BLE
 * characteristic and descriptor UUIDs, and the protocol version and command type codes of the
 * watch protocol.
 */
package com.quaneno.watchapp.UtilsManager;

public class Contant {


    /**
     * Broadcast senders and receivers must use these exact strings for intent matching to work.
     */
    public static final String DATA_AVAILABLE_INTENT = "com.quaneno.watchman.DATA_AVAILABLE";
    public static final String DISCONNECT_INTENT = "com.quaneno.watchman.DISCONNECTED";
    public static final String GATT_CONNECTED_INTENT = "com.quaneno.watchman.GATT_CONNECTED";
    public static final String GATT_DISCONNECTED_INTENT = "com.quaneno.watchman.GATT_DISCONNECTED";
    public static final String GATT_SERVICES_DISCOVERED_INTENT = "com.quaneno.watchman.GATT_SERVICES_DISCOVERED";
    public static final String SYNC_OK_INTENT = "com.quaneno.watchman.SYNC_OK";
    public static final String RESYNC_INTENT = "com.quaneno.watchman.RESYNC";
    public static final String INDI_DATA_AVAILABLE_INTENT = "com.quaneno.watchman.INDI_DATA_AVAILABLE";



    public final static String EXTRA_DATA = "com.quaneno.watchman.EXTER_DATA";

    // BLE GATT UUID
    public static final String TX_UUID_FFF1 = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String RX_UUID_FFF2 = "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, written to turn on
     * notifications or indications for a characteristic.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static final byte WATCHERMAN_PROTOCOL_VERSION = 0;//protocol version

    /**
     * The command type codes are not contiguous: values 4 to 7 and 9 to 12 are not defined here.
     */
    public static final int WATCHERMAN_CMD_TYPE_VERSION = 1;
    public static final int WATCHERMAN_CMD_TYPE_BATTERY = 2;
    public static final int WATCHERMAN_CMD_TYPE_TIME = 3;

    public static final int WATCHERMAN_CMD_TYPE_REQUESTTIME = 8;
    public static final int WATCHERMAN_CMD_TYPE_STEP = 13;

    /**
     * Response status value that signals success.
     */
    public static final short CMD_RES_OK = 0;
}
