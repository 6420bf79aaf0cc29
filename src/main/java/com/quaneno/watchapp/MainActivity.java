/*
 * Drives the main screen's sync with the watch. A short BLE scan remembers the last nearby device
 * whose address starts with "F4". A tap on the middle tab or an "update_ble" broadcast starts
 * DeviceBluetoothService with that device. A later SYNC_OK broadcast uploads that day's stored
 * step records to the server, and they are deleted locally when the reply succeeds. Broadcasts
 * reach the activity only between onResume and onPause, while the receiver is registered, and the
 * back key needs two presses within two seconds to quit.
 */
package com.quaneno.watchapp;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneno.watchapp.BlueTooth.DeviceBluetoothService;
import com.quaneno.watchapp.BlueTooth.DeviceInfo;
import com.quaneno.watchapp.BlueTooth.StepFacade;
import com.quaneno.watchapp.BlueTooth.Steps;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.controller.MainController;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogW;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.DialogUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: five tabs whose middle tab starts a BLE sync with the watch, plus a side drawer
 * (v2) that slides by translationX. isOpen and v2 are static so toggleDrawer() can move the
 * drawer without an instance.
 */
public class MainActivity extends ActionBarActivity {
    private LayoutInflater inflater;
    private FragmentTabHost tabHost;
    /**
     * Parallel arrays indexed by tab position, five entries each; index 2 is the sync button,
     * which has no fragment class and, in getTabItemView, no text label.
     */
    private Class[] fragments = {FragmentStatu.class, FragmentAnanlysis.class, null, FragmentSets.class, FragmentTarget.class};
    private int[] images = {R.drawable.statu, R.drawable.ananlysis, R.drawable.sets2, R.drawable.sets, R.drawable.target};
    private String[] texts = {"状态", "分析", "同步", "装置", "目标"};
    public LinearLayout v1;
    public static LinearLayout v2;
    public static float screenWidth;// 屏幕宽度
    public float screenHeight;// 屏幕高度
    public float density;
    public static boolean isOpen = false;
    public static boolean isClick;
    public MainController mainController;
    public DisplayMetrics displayMetrics;
    public float maxTranslateX;// 最大平移的距离

    /**
     * Static double-back flag: set by the first back press in exit() and cleared two seconds later
     * by mHandler.
     */
    private static boolean isExit = false;

    /**
     * Filled only by the scan callback; a non-null BLENAME is what lets the click and broadcast
     * paths call juhua().
     */
    String BLEADDR;//接收蓝牙地址
    String BLENAME;//接收的蓝牙设备名

    String user_account;//用户账号
    Dialog mLoading; //自定义加载

    private static final long SCAN_PERIOD = 3000; //扫描周期 3秒
    private static final int SCAN_STOP = 1002; //关闭扫描

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;

    public static final int SYNC_FAILED_TIMER = 1000;
    public static final int SYNC_OK = 1001;
    /**
     * Runs sync outcomes on the main thread: SYNC_FAILED_TIMER broadcasts a disconnect action, and
     * SYNC_OK uploads the day chosen by searchTime and closes the loading dialog.
     */
    public Handler syncHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case SYNC_FAILED_TIMER:
                    Intent disconnectIntent = new Intent("com.quaneno.watchman.DISCONNECTED");
                    MainActivity.this.sendBroadcast(disconnectIntent);
                    break;
                case SYNC_OK:
                    showData(searchTime);
                    mLoading.dismiss();
                    break;
            }
        }
    };
    /**
     * Its only sender is exit(); any message it receives re-arms the back key, so the next press
     * only warns again.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Start of the latest sync in epoch milliseconds, stamped in sendMsgToBLE; showData uses it to
     * pick which calendar day to upload.
     */
    long searchTime;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.quaneno.watchman.SYNC_OK".equalsIgnoreCase(action)) {
                syncHandler.sendEmptyMessage(SYNC_OK);
                // Removing the pending failure message stops the disconnect broadcast once the
                // service has reported success.
                syncHandler.removeMessages(SYNC_FAILED_TIMER);
            }
            if ("update_ble".equals(action)) {
                // This runs the same path as the middle tab: login check, a Bluetooth enable
                // request if it is off, otherwise a new scan and juhua() if an earlier scan
                // already found a device, since the scan just started reports later.
                if (user_account.equals("")) {
                    XToast.show("您还没有登录，请先登录！");
                    return;
                } else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent intents = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intents, 0);
                    } else {
                        scanLeDevice(true);
                        if (BLENAME != null) {
                            juhua();
                        } else {
                            XToast.show("没连接到设备！");
                            mLoading.dismiss();
                            scanLeDevice(true);
                        }
                    }
                }
            }
            // This network check runs for every received action, connectivity changes included,
            // and its results stay in local variables.
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // A device without Wi-Fi or without a mobile radio has no NetworkInfo of that type.
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = wifiInfo == null ? null : wifiInfo.getState(); // wifi

            boolean wifiConnected = false;
            if (NetworkInfo.State.CONNECTED == state) {    //判断是否正在使用WIFI网络
                wifiConnected = true;
            }
            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = mobileInfo == null ? null : mobileInfo.getState(); // data 3g/2g
            boolean mobileDisconnected = false;
            if (NetworkInfo.State.CONNECTED != state) {    //判断移动网络是否未连接
                mobileDisconnected = true;
            }
        }
    };

    /**
     * Ends each scan SCAN_PERIOD after scanLeDevice(true) posts SCAN_STOP.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case SCAN_STOP:
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: initBLE sets mBluetoothAdapter, which the tab click listener uses, and
        // initView sets the static v2 and screenWidth that toggleDrawer animates.
        initBLE();
        initDrawer();
        initView();

        //初始化自定义Dialog
        mLoading = DialogUtils.createLoadingDialog(this, "同步中....");
    }

    public void initBLE() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Scan results arrive off the main thread, so they are passed to runOnUiThread before
        // fields and preferences are written.
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Drops weak signals: an rssi of -95 gives 95 > 90 and is ignored, while -80 is
                // kept.
                if (Math.abs(rssi) > 90) return;
                runOnUiThread(new Runnable() {
                    public void run() {
                        DeviceInfo di = new DeviceInfo();
                        di.device = device;
                        // Each matching result overwrites the previous one, so the last device
                        // seen wins; it is also saved to preferences, which is where sendMsgToBLE
                        // reads it from.
                        if (null != device.getAddress() && device.getAddress().startsWith("F4")) {
                            BLENAME = device.getName();
                            BLEADDR = device.getAddress();
                            SharedPreferenceUtil.setStringValue(getApplicationContext(), SharedPreferenceUtil.BLENAME, BLENAME);
                            SharedPreferenceUtil.setStringValue(getApplicationContext(), SharedPreferenceUtil.BLEADDR, BLEADDR);
                            Log.e("BLENAME", BLENAME + "");
                        }
                    }
                });
            }
        };
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        turnOnBluetooth();
    }

    /**
     * Starts the sync: the scan is stopped, searchTime is stamped, and DeviceBluetoothService gets
     * the saved device as "macaddr" and "bindname", or empty strings if none was ever saved. The
     * service's SYNC_OK broadcast later leads to showData.
     */
    public void sendMsgToBLE() {
        //将isFirstIn 设置为false
        SharedPreferenceUtil.setBooleanValue(this, "isFirstIn", false);
        //停止扫描
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if (BLENAME == null) {
            XToast.show("设备已断开!");
            mLoading.dismiss();
        }
        searchTime = new Date().getTime();

        String BLENAMES = SharedPreferenceUtil.getStringValue(getApplicationContext(), SharedPreferenceUtil.BLENAME, "");
        String BLEADDRS = SharedPreferenceUtil.getStringValue(getApplicationContext(), SharedPreferenceUtil.BLEADDR, "");

        Log.e("当前同步设备的地址", BLEADDRS + "");

        Intent intent = new Intent(this, DeviceBluetoothService.class);
        intent.putExtra("macaddr", BLEADDRS);
        intent.putExtra("bindname", BLENAMES);
        startService(intent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh scan. user_account is re-read here so a login made on
        // another screen counts on return.
        scanLeDevice(true);
        registerReceiver(receiver, makeGattUpdateIntentFilter());
        user_account = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.USERNAME, "");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scanning and unregisters the receiver to match onResume; unregistering a receiver
        // that is not registered throws.
        scanLeDevice(false);
        unregisterReceiver(receiver);
    }

    /**
     * If Bluetooth is off, the system enable dialog is shown and no scan starts here; otherwise a
     * scan starts at once. On API 23 and above, coarse location is requested because BLE scans
     * need it there.
     */
    public void turnOnBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 0);
        } else {
            scanLeDevice(true);
        }
        if (Build.VERSION.SDK_INT >= 23)
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
    }

    @SuppressLint("NewApi")
    private void scanLeDevice(final boolean enable) {
        if(enable){
            handler.sendEmptyMessageDelayed(SCAN_STOP, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }else{
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quaneno.watchman.SYNC_OK");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("update_ble");
        return intentFilter;
    }

    /**
     * Uploads one calendar day of stored steps. For a stime of 14:30, startTime is 00:00:00 and
     * endTime is 23:59:59 of that day. set() leaves the millisecond field as it was in stime, and
     * the query widens both ends by 1000 ms.
     */
    private void showData(long stime) {
        //在此处调数据库
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(stime));
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        long startTime = cal.getTimeInMillis();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
        long endTime = cal.getTimeInMillis();

        ArrayList<Steps> stepList = StepFacade.getStepsList(this, startTime -1000, endTime+1000);

        // An empty day sends no request; the SYNC_OK handler closes the loading dialog after this
        // returns.
        if (stepList.size() == 0) {
            return;
        }
        if (user_account.equals("")) {
            XToast.show("同步失败，请先登录！");
        } else {
            // Each record becomes {starttime, endtime, count, type}, and a record whose put throws
            // is left out; the body is {user_account, steps}.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < stepList.size(); i++) {
                JSONObject obj = new JSONObject();
                Steps step = stepList.get(i);
                try {
                    obj.put("starttime", step.getStartTime());
                    obj.put("endtime", step.getEndTime());
                    obj.put("count", step.getSteps());
                    obj.put("type", step.getStepType());
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_account", user_account);
                obj.put("steps", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request path ends with the MD5 of user_account joined to UrlConfig.sign.
            XHttpClient.apiPost(UrlConfig.updateSteps + UrlConfig.md5(user_account + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("同步数据", responseBody + "");
                    String errcode = "0";
                    try {
                        JSONObject errcodeobj = new JSONObject(responseBody);
                        // optString gives "" when errcode is missing, which counts as a failure, as
                        // does a body that is not JSON. The day's records stay for the next sync.
                        errcode = errcodeobj.optString("errcode");
                        if (!errcode.equals("0")) {//errcode不为0时，同步失败
                            XToast.show(MainActivity.this, "数据同步失败！");
                            mLoading.dismiss();
                        } else {
                            XToast.show(MainActivity.this, "数据同步成功！");
                            // The server holds the day's records now, so they are cleared here.
                            StepFacade.deleteSteps(MainActivity.this, startTime - 1000, endTime + 1000);
                            // On success, the value DateUtils derives from the current date-time
                            // is also stored as NOWTIME.
                            long nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
                            SharedPreferenceUtil.setLongValue(getApplicationContext(), SharedPreferenceUtil.NOWTIME, nowTime);
                            mLoading.dismiss();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        XToast.show(MainActivity.this, "数据同步失败！");
                        mLoading.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Wires the five drawer rows. Four open other activities, and the weight row opens
     * CustomDialogW, whose save callback hands the entered string to save_weight.
     */
    public void initDrawer() {
        //GPS+计步器
        LinearLayout gpsmotion = (LinearLayout) findViewById(R.id.drawer_gpsmotion_lay);
        gpsmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MotionPathActivity.class);
                startActivity(intent);
            }
        });
        //记录体重
        LinearLayout recordweight = (LinearLayout) findViewById(R.id.drawer_recordweight_lay);
        recordweight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CustomDialogW dialog = new CustomDialogW(MainActivity.this,
                        new CustomDialogW.ICustomDialogEventListener() {

                            @Override
                            public void customDialogEvent(String id) {
                            }
                        }, new CustomDialogW.ICustomSaveEventListener() {
                    @Override
                    public void customSaveEvent(String id) {
                        save_weight(id);
                    }
                }, R.style.Dialog);
                dialog.show();

            }
        });
        //实时运动记录
        LinearLayout recordmotion = (LinearLayout) findViewById(R.id.drawer_recordmotion_lay);
        recordmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, RecordActivity.class);
                startActivity(intent);
            }
        });
        //微信公众号
        LinearLayout wechatorder = (LinearLayout) findViewById(R.id.drawer_updatetowechat_lay);
        wechatorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,WeChatOrderActivity.class);
                startActivity(intent);
            }
        });
        //升级固件
        LinearLayout updateff = (LinearLayout) findViewById(R.id.drawer_updateff_lay);
        updateff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Updateff_Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts {user_account, user_info: {weight: id}} with the same signed path scheme as the step
     * upload; the weight is sent as the dialog's string. A reply that is not JSON is only logged,
     * with no toast.
     */
    private void save_weight(String id){
        if ("".equals(user_account)) {
            XToast.show("您还没有登录！");
        } else {
            JSONObject JSON1 = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("weight", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSON1.put("user_account", user_account);
                JSON1.put("user_info",jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            XHttpClient.apiPost(UrlConfig.saveUserInfo + UrlConfig.md5(user_account + UrlConfig.sign), JSON1.toString(), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("体重responseBody", responseBody + "");
                    String errcode = "0";
                    try {
                        JSONObject errcodeobj = new JSONObject(responseBody);
                        errcode = errcodeobj.optString("errcode");
                        if (!errcode.equals("0")) {
                            XToast.show("数据提交失败！");
                        } else {
                            XToast.show("数据提交成功！");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    private void initView() {
        inflater = LayoutInflater.from(this);
        v1 = (LinearLayout) findViewById(R.id.v1);
        v2 = (LinearLayout) findViewById(R.id.v2);

        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.content);
        tabHost.getTabWidget().setDividerDrawable(R.color.black);

        // addTab is called for all five positions, including the null fragment class at index 2.
        int count = fragments.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(texts[i]).setIndicator(getTabItemView(i));
            tabHost.addTab(tabSpec, fragments[i], null);
            if (i == 2) {
                tabHost.setOnTabChangedListener(null);
            }
        }

        // Replacing this indicator's click listener means tapping the sync button does not switch
        // tabs: the current tab is reselected, and the focused sync image is set only if tab 2 is
        // already current. The rest follows the same sync path as the update_ble broadcast.
        tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHost.setCurrentTab(tabHost.getCurrentTab());
                if (tabHost.getCurrentTab() == 2) {
                    tabHost.getTabWidget().getChildAt(2).setBackground(getResources().getDrawable(R.drawable.sets2_focus));
                }

                if (user_account.equals("")) {
                    XToast.show("您还没有登录，请先登录！");
                } else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, 0);
                    } else {
                        scanLeDevice(true);
                        if (BLENAME != null) {
                            juhua();
                        } else {
                            XToast.show("没连接到设备！");
                            mLoading.dismiss();
                            scanLeDevice(true);
                        }
                    }
                }
            }
        });
        mainController = new MainController(this, v1, v2);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        density = displayMetrics.density;
        // On a 1080 px wide screen this is 864 px, the same distance the drawer animations compute
        // from the static screenWidth.
        maxTranslateX = screenWidth * 0.8f;// 最大的平移距离为屏幕的0.8则是新页面刚好完全进来
    }


    /**
     * Shows the loading dialog at 0.95 alpha, then starts the sync. A 15000 ms timer closes the
     * dialog even if SYNC_OK never arrives; SYNC_OK closes it sooner when it does.
     */
    public void juhua() {
        Window window = mLoading.getWindow();
        WindowManager.LayoutParams lp =  window.getAttributes();
        lp.alpha = 0.95f;//设置本身透明度
        window.setAttributes(lp);
        mLoading.show();
        sendMsgToBLE();
        new Handler().postDelayed(new Runnable(){
            public void run() {
                mLoading.dismiss();
            }
        }, 15000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Position 2 gets a bare ImageView capped at 100 px high with no label; the other positions
     * inflate tabitem with the icon and text from the parallel arrays.
     */
    private View getTabItemView(int i) {
        View view;
        if (i == 2) {
            ImageView imageView = new ImageView(this);
            imageView.setMaxHeight(100);
            imageView.setImageResource(images[i]);
            view = imageView;
        } else {
            view = inflater.inflate(R.layout.tabitem, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setImageResource(images[i]);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(texts[i]);
        }
        return view;
    }


    //实现抽屉线性布局
    float x = 0, x1 = 0;

    /**
     * Always returns false, leaving the event unconsumed; x holds the down position until the
     * matching up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                x1 = event.getX();
                // A right swipe longer than 100 px closes an open drawer. Swipes never open it;
                // only toggleDrawer() does.
                if (x1 - x > 100) {
                    if (isOpen) {// 如果已经打开抽屉，则关闭
                        // Slides v2 from -0.8 of the width back to 0 over 400 ms, e.g. from -864
                        // to 0 on a 1080 px screen.
                        ObjectAnimator
                                .ofFloat(v2, "translationX",
                                        new float[]{-(float) (screenWidth * 0.8), 0})
                                .setDuration(400).start();

                        isOpen = false;
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }
    /**
     * Needs initView to have set v2 and screenWidth first. Opening moves v2 from 0 to -0.8 of the
     * screen width in 400 ms and closing reverses it, with isOpen flipped to match.
     */
    public static void toggleDrawer() {
        if (!isOpen) {// 如果抽屉未打开，则打开
            // 开启
            ObjectAnimator
                    .ofFloat(v2, "translationX",
                            new float[]{0, -(float) (screenWidth * 0.8)})
                    .setDuration(400).start();
            isOpen = true;
        } else {
            ObjectAnimator
                    .ofFloat(v2, "translationX",
                            new float[]{-(float) (screenWidth * 0.8), 0})
                    .setDuration(400).start();

            isOpen = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // A first back press, not a key repeat, also closes an open drawer and the loading dialog
        // before exit() chooses between warning and quitting; flag stays false on this path.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            if (isOpen) {
                isOpen = false;
                ObjectAnimator
                        .ofFloat(v2, "translationX",
                                new float[]{-(float) (screenWidth * 0.8), 0})
                        .setDuration(400).start();
                mLoading.dismiss();
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exit();
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        }
        return flag;
    }
    /**
     * Two back presses within 2000 ms quit. The first sets isExit and shows a toast, and mHandler
     * clears isExit after 2 s; a press before that finishes the activity and ends the process with
     * System.exit(0).
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

//以上部分为抽屉布局
}
