/*
 * Runs the settings screen: it scans for nearby Bluetooth LE watches, lists them in a picker
 * dialog, and uploads the synced day's step records to the server. A scan starts from onResume,
 * turnOnBluetooth or the sync button; the scan callback adds filtered devices to mListDevice,
 * LeDeviceListAdapter renders that list for BloothDialog, and a SCAN_STOP message posted by
 * scanLeDevice ends each scan window. Picking a row saves the device in preferences and broadcasts
 * update_ble. When the SYNC_OK broadcast arrives while the fragment is resumed, syncHandler calls
 * showData, which reads the day's steps from StepFacade, posts them as JSON and deletes them
 * locally on a success errcode. The body-position rows only swap button backgrounds.
 */
package com.quaneno.watchapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneno.watchapp.BlueTooth.DeviceBluetoothService;
import com.quaneno.watchapp.BlueTooth.DeviceInfo;
import com.quaneno.watchapp.BlueTooth.StepFacade;
import com.quaneno.watchapp.BlueTooth.Steps;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.NetManagerUtil;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSets extends Fragment implements View.OnClickListener{

    /**
     * Scan window in milliseconds.
     */
    private static final int SCAN_PERIOD = 3000;
    /**
     * Shared by the scan callback, LeDeviceListAdapter and the picker: the callback appends, the
     * adapter reads by position, and onPause and the sync button clear it. It is created in
     * onCreateView before any scan can start.
     */
    List<DeviceInfo> mListDevice;
    LeDeviceListAdapter adapter ;
    ListView listView;
    /**
     * deviceName and deviceAddress are overwritten both by getView for each row drawn and by a
     * picker tap. user_account is the saved login; onResume reads it again and showData checks it.
     */
    String deviceName,deviceAddress,user_account;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Message code for handler; scanLeDevice posts it delayed to end a scan window.
     */
    private static final int SCAN_STOP = 1002;
    /**
     * Name and address of the latest scan result that passed the filters, not of the row picked in
     * the dialog; sendMsgToBLE starts the service with these.
     */
    String BLENAME,BLEADDR;
    ProgressBar progressBar;
    TextView  textView1,textView,textView2;
    /**
     * Replaced by each showDeviceDialog call.
     */
    BloothDialog dialogble;
    /**
     * Message codes for syncHandler. The receiver drops any pending SYNC_FAILED_TIMER once SYNC_OK
     * arrives.
     */
    public static final int SYNC_FAILED_TIMER = 1000;
    public static final int SYNC_OK = 1001;
    /**
     * Set by sendMsgToBLE when it starts the service; on SYNC_OK it is handed to showData, which
     * uploads the calendar day containing it.
     */
    long searchTime;
    TextView wrist,chest,shoe,pocket,others;
    RadioButton wrist_btn,pocket_btn,chest_btn,shoe_btn,others_btn;
    LinearLayout wrist_ll,chest_ll,shoe_ll,pocket_ll,others_ll;
    //扫描低功耗蓝牙设备的回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    Button mBtnTarget,leftBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sets, container, false);
        user_account = SharedPreferenceUtil.getStringValue(getActivity(),SharedPreferenceUtil.USERNAME,"");
        mBtnTarget= (Button) view.findViewById(R.id.target_top_bar_right);
        mBtnTarget.setOnClickListener(this);
       //左标题栏
        leftBtn= (Button) view.findViewById(R.id.target_top_bar_left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),PersonalActivity.class);
                startActivity(intent);
            }
        });



        // An empty listener still makes the root clickable, so taps on blank areas are consumed
        // here rather than reaching views beneath the fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Button beginUpdateData = (Button) view.findViewById(R.id.tongbu_btn);
        beginUpdateData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the radio is already on, turnOnBluetooth has started a scan too, so this
                // queues a second start and a second SCAN_STOP; each stop fires SCAN_PERIOD after
                // its own start.
                turnOnBluetooth();
                scanLeDevice(true); //扫描设备
                // The picker opens only when earlier scans left rows. The list is emptied first,
                // so the dialog opens empty and fills as this scan's results reach the shared
                // adapter.
                if(mListDevice.size()!=0){
                    mListDevice.clear();
                    showDeviceDialog(mListDevice);
                }
            }
        });

         textView = (TextView) view.findViewById(R.id.tongbu_textView);
         textView1 = (TextView) view.findViewById(R.id.tongbu_textView1);
         progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);


        // Both must exist before the scan callback or turnOnBluetooth run, since each of those
        // touches them.
        mListDevice = new ArrayList<DeviceInfo>();//实例化集合
        adapter = new LeDeviceListAdapter();

        //如果设备不支持低功耗蓝牙
         if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            //销毁此activity
             getActivity().finish();
        }

        //对低功耗蓝牙设备进行扫描操作
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            // Keeps results whose RSSI magnitude is at most 90: -75 passes, -95 is dropped, and 0
            // (no reading) passes. List and adapter changes are posted to the UI thread, where the
            // ListView reads them.
            @Override
            //BLE设备信号值
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                //rssi  The RSSI value for the remote device as reported by the Bluetooth hardware. 0 if no RSSI value is available.
                //读取蓝牙设备信号值
                //当前信号值不超过90
                if(Math.abs(rssi)<=90){
                    //在UI线程中更新设备列表
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only addresses beginning with F4 go further; any other result
                            // returns before a field changes, so BLENAME and BLEADDR keep their
                            // previous values.
                            DeviceInfo info = new DeviceInfo();
                            info.device = device;
                            //只保留地址前两位是F4的设备
                            if (device.getAddress()==null || !device.getAddress().startsWith("F4")) {
                                return;
                            }else{

                                // Overwritten for every accepted result, repeats included, so
                                // these end up holding whichever device was heard last.
                                BLENAME = device.getName();
                                BLEADDR = device.getAddress();
                                Log.e("BLENAME",""+BLENAME);

                                // Each result builds a fresh DeviceInfo; it equals the one already
                                // listed for the same device, so a watch heard again adds no row.
                                if (!mListDevice.contains(info)) { //集合中不包含此设备时进行添加
                                    // The list changed on the main thread; notifying right away
                                    // keeps the ListView's row count in step with getCount.
                                    mListDevice.add(info);
                                    //更新设备信息
                                    adapter.notifyDataSetChanged();
                                }
                                Log.e("设备的个数", ""+mListDevice.size());
                            }
                        }
                    });
                }

            }
        };



        // A null adapter means the device has no Bluetooth radio; the toast and finish() close the
        // host activity.
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        // Placed after progressBar, mLeScanCallback and mBluetoothAdapter are assigned, because it
        // may call scanLeDevice, which uses all three.
        turnOnBluetooth();

        wrist= (TextView) view.findViewById(R.id.wrist);
        chest= (TextView) view.findViewById(R.id.chest);
        shoe= (TextView) view.findViewById(R.id.shoe);
        pocket= (TextView) view.findViewById(R.id.pocket);
        others= (TextView) view.findViewById(R.id.others);

        wrist_ll= (LinearLayout) view.findViewById(R.id.wrist_ll);
        chest_ll= (LinearLayout) view.findViewById(R.id.chest_ll);
        shoe_ll= (LinearLayout) view.findViewById(R.id.shoe_ll);
        pocket_ll= (LinearLayout) view.findViewById(R.id.pocket_ll);
        others_ll= (LinearLayout) view.findViewById(R.id.others_ll);

        // Each layout row and its radio button share one onClick case pair with the same effect,
        // so tapping either selects the same position.
        wrist_ll.setOnClickListener(this);
        chest_ll.setOnClickListener(this);
        shoe_ll.setOnClickListener(this);
        pocket_ll.setOnClickListener(this);
        others_ll.setOnClickListener(this);

        wrist_btn= (RadioButton) view.findViewById(R.id.wrist_btn);
        pocket_btn= (RadioButton) view.findViewById(R.id.pocket_btn);
        chest_btn= (RadioButton) view.findViewById(R.id.chest_btn);
        shoe_btn= (RadioButton) view.findViewById(R.id.shoe_btn);
        others_btn= (RadioButton) view.findViewById(R.id.others_btn);

        wrist_btn.setOnClickListener(this);
        pocket_btn.setOnClickListener(this);
        chest_btn.setOnClickListener(this);
        shoe_btn.setOnClickListener(this);
        others_btn.setOnClickListener(this);


        TextView last = (TextView) view.findViewById(R.id.set_lasttongbu);
        // NOWTIME defaults to 0 when no sync time has been stored; DateUtils.lastUpdate turns the
        // value into the label text.
        long time = SharedPreferenceUtil.getLongValue(getContext(),SharedPreferenceUtil.NOWTIME,0);
        String lasttime = DateUtils.lastUpdate(time);
        last.setText("上次同步: "+lasttime);
        return view;
    }

    //自定义继承自diolog的对话框类

     public class BloothDialog extends Dialog {
        /**
         * Keeps the context and tap listener for the picker. The rows shown come from the
         * fragment's adapter, not from this class's own mListDevice field, which is only stored
         * and logged.
         */
        private Context mContext;
        private AdapterView.OnItemClickListener onItemClickListener;
        private Activity activity;
        List<DeviceInfo> mListDevice;
        DeviceInfo info = new DeviceInfo();
        //构造方法
        public BloothDialog(Context context,Activity activity,AdapterView.OnItemClickListener onItemClickListener, int theme,List<DeviceInfo> mListDevice) {
            // theme arrives from showDeviceDialog as R.style.Dialog.
            super(context, theme);

            this.mContext = context;
            this.activity = activity;
            this.onItemClickListener = onItemClickListener;
            this.mListDevice = mListDevice;
            Log.e("",""+mListDevice);
        }

        //初始化布局
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout params are ignored. showDeviceDialog sets
            // the width after show().
            View layout = inflater.inflate(R.layout.blooth_dialog, null);
           // Assigns the fragment's listView and textView2 fields. The picker's tap handler writes
           // textView2, which works because show() has already run this onCreate.
           listView = (ListView) layout.findViewById(R.id.listview);
            textView2= (TextView) layout.findViewById(R.id.device);
            // The header shows the device saved by the last tap. Both preferences default to
            // empty, so on first use only the address label appears.
            String bleName = SharedPreferenceUtil.getStringValue(getContext(),SharedPreferenceUtil.BLENAME,"");
            String bleADDR = SharedPreferenceUtil.getStringValue(getContext(),SharedPreferenceUtil.BLEADDR,"");
            textView2.setText( bleName + "  (地址:" + bleADDR + ")" );

            Button close_me = (Button) layout.findViewById(R.id.blooth_closeme);
            close_me.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                   dismiss();
                }
            });

            // Uses the fragment's adapter, so rows that a running scan adds appear in the open
            // dialog.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);

            setContentView(layout);
        }
    }

    /**
     * Shows the picker. A tap saves the tapped row's device and starts the app's sync of it, which
     * MainActivity runs on the update_ble broadcast.
     */
    public void showDeviceDialog(List<DeviceInfo> mListDevice) {
        // mListDevice is passed to the dialog, but rows and tap positions come from adapter, which
        // reads the fragment's list.
        dialogble = new BloothDialog(getContext(), getActivity(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceName = adapter.getDevice(position).device.getName();
                deviceAddress = adapter.getDevice(position).device.getAddress();
                textView2.setText( deviceName + "   (地址:" + deviceAddress + ")" );

                // Written before the broadcast goes out, so the preferences already hold the new
                // device by the time update_ble is sent.
                SharedPreferenceUtil.setStringValue(getContext(),SharedPreferenceUtil.BLENAME,deviceName);
                SharedPreferenceUtil.setStringValue(getContext(),SharedPreferenceUtil.BLEADDR,deviceAddress);
                getActivity().sendBroadcast(new Intent("update_ble"));
            }
        }, R.style.Dialog, mListDevice);
        // The window size is set after show(). For a display 1080 px wide the width becomes
        // (int)(1080 × 0.85) = 918 px, and the height wraps the content.
        dialogble.show();
        // 宽度为屏幕的85%
        dialogble.getWindow().setLayout((int) (dialogble.getWindow().getWindowManager().getDefaultDisplay().getWidth()*0.85), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stops scanning. If a scan has accepted a device, it then records the start time and starts
     * DeviceBluetoothService with that device's address and name as the macaddr and bindname
     * extras. The progress bar shown here stays visible until a SCAN_STOP or a syncHandler message
     * hides it.
     */
    public void sendMsgToBLE() {
        // Clears isFirstIn on every call, whether or not the service is started.
        SharedPreferenceUtil.setBooleanValue(getActivity(),"isFirstIn", false);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if (BLENAME != null) {

            searchTime = new Date().getTime();
            Intent bleintent = new Intent(getActivity(), DeviceBluetoothService.class);
            bleintent.putExtra("macaddr", BLEADDR);
            bleintent.putExtra("bindname", BLENAME);
            progressBar.setVisibility(View.VISIBLE);
            getActivity().startService(bleintent);
        }
    }


    /**
     * Registers receiver here and unregisters it in onPause, so SYNC_OK broadcasts are handled
     * only while the fragment is resumed. Keep the two calls paired, since unregistering a
     * receiver that is not registered throws.
     */
    @Override
    @SuppressLint("NewApi")//屏蔽警告
    public void onResume() {
        super.onResume();
        scanLeDevice(true);//扫描蓝牙设备
        getActivity().registerReceiver(receiver, makeGattUpdateIntentFilter());
        // Read again so that showData uses the account saved as of the latest resume.
        user_account = SharedPreferenceUtil.getStringValue(getActivity(),SharedPreferenceUtil.USERNAME,"");
        // This only warns; scanning and syncing still go ahead without a network.
        boolean isOnLine = NetManagerUtil.isNetworkAvailable(getActivity());
        if (!isOnLine) {
            XToast.showLongTime("网络已断开!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scanLeDevice(false);//停止扫描蓝牙设备
        getActivity().unregisterReceiver(receiver); //注销广播接收器
        // Clearing through the adapter empties mListDevice, so the next resume lists only devices
        // heard again.
        if (adapter != null) {
            adapter.clear();
        }
        adapter.notifyDataSetChanged();
    }



    //------------   开启蓝牙   ---------------
    public void turnOnBluetooth() {
        // When the radio is off, the system prompt to enable it is shown and no scan starts here.
        // When it is on, a scan starts at once.
        if (!mBluetoothAdapter.isEnabled()) {
            //请求开启蓝牙
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, 0);
        } else {
            scanLeDevice(true);

        }
        // From API 23, coarse location is requested when missing, since BLE scan results are
        // withheld without it. The request returns at once, before the user answers.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    /**
     * Created on the main thread, so messages run there and may touch progressBar. SYNC_OK uploads
     * the day of searchTime; SYNC_FAILED_TIMER hides the bar and broadcasts the DISCONNECTED
     * action.
     */
    public Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SYNC_OK: {


                    // searchTime is 0 if sendMsgToBLE has never run, so showData then looks at the
                    // day of the epoch in local time.
                    showData(searchTime);

                    progressBar.setVisibility(View.GONE);
                }
                break;
                case SYNC_FAILED_TIMER: {
                    progressBar.setVisibility(View.GONE);
                    Intent disconnectIntent = new Intent("com.quaneno.watchman.DISCONNECTED");
                    getActivity().sendBroadcast(disconnectIntent);
                }
                break;
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // The action is compared ignoring case. The filter admits SYNC_OK alone, so no other
            // action reaches here.
            if ("com.quaneno.watchman.SYNC_OK".equalsIgnoreCase(action)) {
                syncHandler.sendEmptyMessage(SYNC_OK);
                syncHandler.removeMessages(SYNC_FAILED_TIMER);
            }
        }
    };

    /**
     * Ends the scan window. Pending SCAN_STOP messages are never removed, so each one stops
     * whatever scan is running SCAN_PERIOD after its own scanLeDevice(true).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_STOP:

                    // Hides the bar even when a sync started by sendMsgToBLE is the one showing
                    // it.
                    progressBar.setVisibility(View.GONE);
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    adapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    /**
     * With enable true it queues the stop before the scan starts and shows the progress bar. With
     * enable false it stops the scan right away and leaves any queued stop in place.
     */
    @SuppressLint("NewApi")
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            handler.sendEmptyMessageDelayed(SCAN_STOP, SCAN_PERIOD);
            progressBar.setVisibility(View.VISIBLE);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    /**
     * Builds the filter for receiver; it holds only the SYNC_OK action.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quaneno.watchman.SYNC_OK");
        return intentFilter;
    }

    /**
     * Caches a row's views in the row's tag so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        ImageView devicesIcon;
    }

    /**
     * 装配适配器
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Reads the fragment's mListDevice directly, so any add or clear there changes the rows;
         * callers call notifyDataSetChanged afterwards.
         */
        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            // getActivity() is non-null here because the adapter is built inside onCreateView.
            mInflator = getActivity().getLayoutInflater();//获取LayoutInflater实例
        }

        public DeviceInfo getDevice(int position) {
            return mListDevice.get(position);
        }

        /**
         * Empties the shared list itself, so the scan callback, picker and adapter all see the
         * empty list.
         */
        public void clear() {
            mListDevice.clear();
        }

        @Override
        public int getCount() {
            //集合为空时返回0
            return mListDevice == null ? 0 : mListDevice.size();
        }

        @Override
        public Object getItem(int i) {
            return mListDevice.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so an id names a device only until the list is cleared.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder; //列表项控件
            // A null view means no recycled row: inflate one and tag a new holder. Otherwise reuse
            // the holder from the tag.
            if (view == null) {
                // Inflated without a parent, so the layout params of the listitem_device root are
                // ignored.
                view = mInflator.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view
                        .findViewById(R.id.device_address);

                viewHolder.deviceName = (TextView) view
                        .findViewById(R.id.device_name);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //取出当前位置的设备
            final DeviceInfo device = mListDevice.get(position);

            // Writes the fragment's deviceName and deviceAddress fields rather than locals, so
            // drawing rows replaces whatever a picker tap stored there.
            deviceName = device.device.getName();

            deviceAddress = device.device.getAddress();

            // A null or empty name shows a fixed fallback label in place of the name prefix.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName
                        .setText("名称:" + deviceName);
            else
                viewHolder.deviceName.setText("FastFox-Lite");

            viewHolder.deviceAddress.setText("地址：" + device.device.getAddress());

            return view;
        }
    }

    /**
     * Uploads every stored step record of the local calendar day that contains searchTime.
     */
    private void showData(long searchTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(searchTime));
        // The six-argument set keeps MILLISECOND from searchTime. For searchTime at 14:30:15.250
        // the start becomes 00:00:00.250 and the end, set below, 23:59:59.250 on the same day.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long startTime = cal.getTimeInMillis();

        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        // The query below widens both bounds by 1000 ms. With the example above it spans
        // 23:59:59.250 on the previous day to 00:00:00.250 on the next, and the delete after a
        // success uses the same range.
        long endTime = cal.getTimeInMillis();
        //连接服务器进行上传数据

        final ArrayList<Steps> stepList = StepFacade.getStepsList(getActivity(), startTime - 1000, endTime + 1000);
        // No records means no request and no message, even when nobody is logged in.
        if (stepList.size()== 0)
        return;
        if(user_account.equals("")) {
            textView.setText("同步失败，请先登录！");
        } else {
            final JSONArray jsonArray = new JSONArray();
            // Each record becomes an object with starttime, endtime, count and type. A
            // JSONException on one record skips only that record.
            for (int i = 0; i < stepList.size(); i++) {
                JSONObject obj = new JSONObject();
                Steps s = stepList.get(i);
                try {
                    obj.put("starttime", s.getStartTime());
                    obj.put("endtime", s.getEndTime());
                    obj.put("count", s.getSteps());
                    obj.put("type", s.getStepType());
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The body is an object with user_account and steps. The same account, joined with
            // UrlConfig.sign and passed through md5, forms the URL suffix.
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_account", user_account);
                obj.put("steps", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            XHttpClient.apiPost(UrlConfig.updateSteps + UrlConfig.md5(user_account + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Log.e("同步数据", "" + responseString);
                    // A response that is not JSON counts as a failure. Otherwise only an errcode
                    // equal to UrlConfig.requestSuccessful counts as success, and optString yields
                    // an empty string when errcode is absent.
                    try {
                        JSONObject obj1 = new JSONObject(responseString);
                        String errcode = obj1.optString("errcode");
                        if (errcode.equals(UrlConfig.requestSuccessful)) {
                            XToast.show(getActivity(), "数据同步成功！");
                            // Local step records are cleared only once the server has accepted them.
                            StepFacade.deleteSteps(getActivity(), startTime - 1000, endTime + 1000);
                        } else {
                            XToast.show(getActivity(), "数据同步失败！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        XToast.show(getActivity(), "数据同步失败！");
                    }
                }
            });




        }

    }

    @Override
    public void onClick(View view) {
        // The five positions each have a row case and a button case with the same effect: the
        // picked button gets its highlighted drawable and the other four get their plain ones.
        // Only backgrounds change; the choice is not stored here.
        switch (view.getId()) {


            // Toggles the drawer through MainActivity's static method.
            case R.id.target_top_bar_right://本周目标功能
                MainActivity.toggleDrawer();
                break;

            case R.id.wrist_ll:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist_bg));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));

                break;
            case R.id.wrist_btn:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist_bg));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));
                break;

            case R.id.chest_ll:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest_bg));
                break;
            case R.id.chest_btn:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest_bg));
                break;

            case R.id.shoe_ll:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe_bg));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));
                break;

            case R.id.shoe_btn:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe_bg));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));
                break;

            case R.id.pocket_ll:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket_bg));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));
                break;

            case R.id.pocket_btn:
                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket_bg));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.other_bg));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));
                break;

            // For others_btn the pattern is reversed: it shows other_bg when another position is
            // picked and others when it is picked itself.
            case R.id.others_ll:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.others));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));
                break;

            case R.id.others_btn:

                wrist_btn.setBackground(getResources().getDrawable(R.drawable.wrist));
                pocket_btn.setBackground(getResources().getDrawable(R.drawable.pocket));
                shoe_btn.setBackground(getResources().getDrawable(R.drawable.shoe));
                others_btn.setBackground(getResources().getDrawable(R.drawable.others));
                chest_btn.setBackground(getResources().getDrawable(R.drawable.chest));
                break;
        }
    }
}
