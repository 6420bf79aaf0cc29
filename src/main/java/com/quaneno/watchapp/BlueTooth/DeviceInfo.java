package com.quaneno.watchapp.BlueTooth;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
    public BluetoothDevice device;
}
