package com.quaneno.watchapp.BlueTooth;

import android.bluetooth.BluetoothDevice;

import java.util.Objects;

public class DeviceInfo {
    public BluetoothDevice device;

    /** Equal by the device, so a watch heard again in one scan is the same entry. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && Objects.equals(device, ((DeviceInfo) o).device);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(device);
    }
}
