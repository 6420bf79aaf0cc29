/*
 * Shows a list of DeviceInfo entries in a ListView inside a dialog, one row per entry with its
 * Bluetooth device name and address. Item clicks go to the listener the caller passes in. The
 * device list is held by reference and read each time a row is drawn, so changes the caller makes
 * to it show up once the list view redraws. The constructor only stores its arguments. The layout
 * and adapter are built in onCreate, which uses the activity for the row inflater, so the activity
 * must not be null.
 */
package com.quaneno.watchapp.UtilsManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneno.watchapp.BlueTooth.DeviceInfo;
import com.quaneno.watchapp.R;

import java.util.List;

public class BloothDialog extends Dialog{
    LeDeviceListAdapter adapter;
    List<DeviceInfo> mListDevice;
    DeviceInfo info=new DeviceInfo();
    private Context mContext;
    private AdapterView.OnItemClickListener onItemClickListener;
    private  Activity activity;

    /**
     * The list reference is stored as given, so the adapter and the caller share one list and
     * clear() empties the caller's list too.
     */
    public BloothDialog(Context context,Activity activity, AdapterView.OnItemClickListener onItemClickListener, int theme,List<DeviceInfo>mListDevice) {
        super(context, theme);
       this.mContext = context;
       this.activity=activity;
       this.onItemClickListener = onItemClickListener;
       this.mListDevice=mListDevice;
        Log.e("",""+mListDevice);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.blooth_dialog, null);
        ListView listView = (ListView) layout.findViewById(R.id.listview);
        adapter = new LeDeviceListAdapter();
        listView.setAdapter(adapter);
        // The listener gets the clicked row's position, which indexes mListDevice directly because
        // getItemId returns the position.
        listView.setOnItemClickListener(onItemClickListener);
        setContentView(layout);
    }

    // Adapter for holding devices found through scanning.
    private  class LeDeviceListAdapter extends BaseAdapter {

        private LayoutInflater mInflator;
        public LeDeviceListAdapter() {
            // Needs the activity passed to the constructor to be non-null; the dialog's own
            // context is used only for the outer layout.
            mInflator =activity.getLayoutInflater();
        }
        public DeviceInfo getDevice(int position) {
            return mListDevice.get(position);
        }
        public void clear() {
          mListDevice.clear();
        }
        public int getCount() {
            // A null list counts as zero rows, but getItem, getDevice and getView still index it
            // directly.
            return mListDevice ==null?0: mListDevice.size();
        }

        public Object getItem(int i) {
            return mListDevice.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // General ListView optimization code.
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
            // only when convertView is null, and later calls reuse the tag.
            if (convertView == null) {
                convertView = mInflator.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress= (TextView) convertView.findViewById(R.id.device_address);
                viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DeviceInfo device = mListDevice.get(position);
            final String deviceName =device.device.getName();
            // A null or empty name falls back to a fixed label, while the address is always shown
            // as the device reports it.
            if (deviceName != null && deviceName.length() > 0)
            {
                viewHolder.deviceName.setText(deviceName);
            }
            else
            {
                viewHolder.deviceName.setText("FastFox-Lite");
            }
                viewHolder.deviceAddress.setText(device.device.getAddress());
            return convertView;
        }
    }

    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        ImageView devicesIcon;
    }

    }
