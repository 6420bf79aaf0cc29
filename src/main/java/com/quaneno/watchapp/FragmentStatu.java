/*
 * Shows a day's step activity for the signed-in account. Seven date tabs, from today back six
 * days, pick a day; for that day the fragment fetches the goal, the whole-day step total and one
 * total per hour from the step server. The day total fills the calorie, time, distance and arc
 * views directly. Each hourly answer writes its hour into the shared map and adds an entry to
 * maps; once the expected number of answers has arrived, chartHandler builds score and max and
 * redraws the line chart. Selecting a tab replaces maps and map, which makes answers still
 * arriving for an earlier day drop themselves.
 */
package com.quaneno.watchapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.widget.Dialog.ShareDialog;
import com.quaneno.watchapp.Utils.widget.Dialog.ShareModel;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.DialogUtils;
import com.quaneno.watchapp.UtilsManager.NetManagerUtil;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the top-right button, as the share platform listener, and as
 * the Handler.Callback that the share callbacks pass to UIHandler.
 */
public class FragmentStatu extends Fragment implements android.view.View.OnClickListener, PlatformActionListener, Handler.Callback {

    ShareDialog dialog;
    View view;
    Button mBtnTarget;
    public TabLayout tabLayout;
    private Toolbar toolbar;
    Button leftBtn;
    TextView caluli;
    TextView hour;
    TextView km;
    Button runff;
    Button shareBtn;
    int ss;
    int stepss;
    int day_of_week;

    TextView beginUpdateTextView;
    private LineChartView linechar;
    private LineChartView linechar1;
    private ViewFlipper allFlipper;
    private ArcProgress arcProgress;
    private String imageurl;
    float user_weight;
    float user_height;
    TextView maxText;
    TextView maxText1;
    long nowTime;
    LinearLayout laycant;


    /**
     * Midnight timestamps in seconds for the seven tabs, indexed like the tabs; initTime fills it.
     */
    long[] dateTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is started here and stopped in onDestroy, so sharing can only work between the
        // two.
        ShareSDK.initSDK(getContext());

        mLoading = DialogUtils.createLoadingDialog(getActivity(), "同步中...");
        // The account is read with an empty-string default. The step queries below check for that
        // empty value and send nothing. onResume reads these three values again.
        user_account = SharedPreferenceUtil.getStringValue(getActivity(), SharedPreferenceUtil.USERNAME, "");
        // Height and weight default to 0, which makes the distance and calorie figures in getSteps
        // come out as 0.
        user_height = SharedPreferenceUtil.getfloatValue(getActivity(), SharedPreferenceUtil.USERHEIGHT, 0f);
        user_weight = SharedPreferenceUtil.getfloatValue(getActivity(), SharedPreferenceUtil.USERWEIGHT, 0f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_statu, container, false);
        // Both timestamps, in seconds, are set before initView, because initTime reads zoneTime.
        zoneTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
        nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
        allFlipper = (ViewFlipper) view.findViewById(R.id.allFlipper);

        mBtnTarget = (Button) view.findViewById(R.id.statue_top_bar_right);
        // The top-right button goes to onClick below, which toggles MainActivity's drawer.
        mBtnTarget.setOnClickListener(this);
        caluli = (TextView) view.findViewById(R.id.statue_caluli_textview);
        hour = (TextView) view.findViewById(R.id.statue_hour_textview);
        km = (TextView) view.findViewById(R.id.statue_km_textview);

        leftBtn = (Button) view.findViewById(R.id.statue_top_bar_left);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
            }
        });

        linechar = (LineChartView) view.findViewById(R.id.main_charttet);


        // Draws an initial chart before any data arrives: mPointValues is still empty and max is
        // 0, so initlineChart uses 5000. This runs before maxText and maxText1 are looked up
        // further down, so on this first call their label update in initlineChart ends in its
        // catch.
        setChart1();
        arcProgress = (ArcProgress) view.findViewById(R.id.arc_progress);
        // Builds the tabs and starts today's requests; it needs view, zoneTime and arcProgress,
        // which are all set above.
        initView();
        laycant = (LinearLayout) view.findViewById(R.id.fragment_statue_linearlayout);
        // An empty listener still makes the layout clickable, so taps on it do not reach the views
        // beneath it.
        laycant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        shareBtn = (Button) view.findViewById(R.id.share_btn);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is written first so that imageurl holds the file path before the
                // share model reads it. If the drawing cache is null, imageurl keeps its previous
                // value, which is null on the first share.
                screenshot();
                dialog = new ShareDialog(getActivity(),
                        new ShareDialog.ICustomDialogEventListener() {
                            @Override
                            public void customDialogEvent(String id) {
                            }
                        }, R.style.Theme_Light_Dialog);
                // Share results come back to this fragment's onComplete, onCancel and onError.
                dialog.setPlatformActionListener(FragmentStatu.this);
                ShareModel model = new ShareModel();

                model.setText(text);
                model.setTitle(title);
                model.setImageFilepath(imageurl);
                dialog.initShareParams(model);
                dialog.show();
            }
        });
        maxText = (TextView) view.findViewById(R.id.statue_max);
        maxText1 = (TextView) view.findViewById(R.id.statue_middle);


        runff = (Button) view.findViewById(R.id.runff_btn);
        runff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MotionPathActivity.class);
                startActivity(intent);
            }
        });
        beginUpdateTextView = ((TextView) view.findViewById(R.id.statue_begin_update_textview));
        beginUpdateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a saved account the sync broadcast is not sent. The account is reread in
                // onResume, so a login made after the view was created is seen here.
                if (user_account.equals("")) {
                    XToast.show("您还没有登录，请先登录！");
                } else {
                    Intent intent = new Intent();
                    // Sends the update_ble action to any receiver listening for it; nothing here
                    // waits for a reply.
                    intent.setAction("update_ble");
                    getActivity().sendBroadcast(intent);

                }
            }
        });
        // Posts the goal for tomorrow's midnight, which is today's midnight in seconds plus 86400,
        // each time the view is created.
        setGoalTomorrow(String.valueOf(zoneTime + 86400));

        return view;
    }

    Dialog mLoading;

    /**
     * Sets the loading dialog's window to 0.95 opacity and then shows it; mLoading must already
     * have been created in onCreate.
     */
    public void juhua() {
        Window window = mLoading.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.95f;
        window.setAttributes(lp);
        mLoading.show();
    }


    /**
     * Captures the activity's whole decor view through its drawing cache. It writes the capture as
     * a full-quality PNG named screenshot.png at the root of external storage, replacing any
     * earlier file. Any exception while writing is swallowed, so the caller gets no sign of
     * failure.
     */
    private void screenshot() {

        View dView = this.getActivity().getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        if (bmp != null) {
            try {
                String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                // imageurl is set before the write, so it names the file even when the write then
                // fails.
                imageurl = sdCardPath + File.separator + "screenshot.png";
                if (imageurl.equals("")) {
                    XToast.show("无法获取路径");
                }
                File file = new File(imageurl);
                FileOutputStream os = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a body of the form {user_account, date, goals: {meter: "10000"}}, where DATE is a
     * seconds timestamp given as a string. It posts the body to the setGoals URL with an md5 of
     * the account plus UrlConfig.sign appended. Unlike the step queries, it is sent even when
     * user_account is empty, and the response is only logged.
     */
    public void setGoalTomorrow(String DATE) {
        JSONObject OBJ = new JSONObject();
        try {
            OBJ.put("meter", "10000");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_account", user_account);
            obj.put("date", DATE);
            obj.put("goals", OBJ);
            Log.e("", "OBJ>>>>>>set" + obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        XHttpClient.apiPost(UrlConfig.setGoals + UrlConfig.md5(user_account + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("设定每日的目标", "" + responseBody);
            }
        });
    }

    /**
     * Creates the seven day tabs from titles, with tab 0 for today, then loads today's data. Tab 0
     * is selected before the listener is attached, so that selection sends no request;
     * getTodaySteps is called directly instead.
     */
    public void initView() {
        initTime();
        toolbar = (Toolbar) view.findViewById(R.id.toolbarstatue);
        ((ActionBarActivity) getActivity()).setSupportActionBar(toolbar);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        for (int i = 0; i < 7; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        tabLayout.setScrollPosition(6, 300, true);
        tabLayout.getTabAt(0).select();
        getTodaySteps();
        setLevel(StepsSum);
        // On each selection, the tab index picks the matching midnight from dateTime. Today's
        // midnight takes the today path, which stops at the current hour; any other day fetches
        // all 24 hours.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                Log.e("ss", "ss");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int i = tabLayout.getSelectedTabPosition();
                        // Example: tapping index 2 gives zoneTime minus 172800, the midnight two
                        // days ago, which goes to getBeforeSteps.
                        final long s = dateTime[i];
                        Log.e("点击的时间戳", "" + s);
                        if (s == zoneTime) {
                            getTodaySteps();
                        } else {
                            getBeforeSteps(s);
                        }
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.e("ss", "cc");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.e("ss", "aa");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

    }

    /**
     * Maps a step count to one of three labels on the arc: up to 500, 501 to 9999, and 10000 or
     * more. For example, 500 gets the first label, 501 the second and 10000 the third.
     */
    public void setLevel(int Step) {
        if (Step <= 500) {
            arcProgress.setLevel("正常");
        } else if (Step > 500 && Step < 10000) {
            arcProgress.setLevel("活跃");
        } else if (Step >= 10000) {
            arcProgress.setLevel("非常棒");
        }
    }



    /**
     * Loads a past day whose midnight is date, in seconds: the goal, the total for the whole day
     * (date to date plus 86400) and 24 hourly totals. Replacing maps here is what makes answers
     * still in flight for the previous selection drop themselves.
     */
    public void getBeforeSteps(long date) {
        maps = new ArrayList<>();
        // Each day's hourly responses start from an empty map.
        map = new HashMap<>();
        getGoals(date);
        getSteps(date, date + 86400);

        for (int i = 0; i < 24; i++) {
            // Hour i covers date + i*3600 to date + (i+1)*3600, so hour 23 ends at the next
            // midnight.
            getPastHourSteps(date + i * 3600, date + (i + 1) * 3600, i);
        }
    }


    /**
     * Fetches one hour's step records and sums their count fields into map under key s, the hour
     * index. Nothing is sent without an account, and only onSuccess is handled. An hour whose
     * answer does not come through it leaves maps short of 24, and the chart for that day is not
     * redrawn.
     */
    public void getPastHourSteps(long startTime, long endTime, final int s) {
        if (!user_account.equals("")) {
            // An answer that arrives after another day was selected counts toward none.
            final ArrayList<Map> dayMaps = maps;
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + user_account + "&starttime=" + startTime + "&endtime=" + endTime +
                    "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("2222responseBody", "" + responseBody);
                    if (dayMaps != maps) {
                        return;
                    }
                    try {
                        JSONArray Steps = new JSONObject(responseBody).getJSONArray("steps");
                        Log.e("------", "" + Steps);
                        int ss = 0;
                        if (Steps.length() == 0) {

                            // An hour with no records is stored as 0, so every answered hour has a
                            // key.
                            map.put(s, 0);
                        } else {
                            for (int i = 0; i < Steps.length(); i++) {
                                int count = Integer.parseInt(Steps.getJSONObject(i).getString("count"));
                                ss = ss + count;
                            }
                            map.put(s, ss);
                        }
                        // The same map object is added on each answer, so maps holds one reference
                        // per answer. Its size counts answers, while the values all live in map.
                        maps.add(map);

                        // Only the 24th answer triggers the redraw. Each answer writes its own
                        // hour key, so the order in which answers arrive does not matter.
                        if (maps.size() == 24) {
                            chartHandler.sendEmptyMessage(1);
                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Read by setLevel in initView and by setData.
     */
    int StepsSum;
    ArrayList arrayList;



    /**
     * Loads today: the goal for today's date, the hourly chart, and the running total from
     * midnight to now. drawTodayChart must run before getSteps, because it refreshes the zoneTime
     * and nowTime that getSteps is given. date1 is divided by 1000 to match the seconds used
     * everywhere else.
     */
    public void getTodaySteps() {

        String date = DateUtils.getCurrentDate();
        long date1 = DateUtils.getStringToStampDate(date) / 1000;
        getGoals(date1);
        drawTodayChart();
        getSteps(zoneTime, nowTime);
    }


    /**
     * Recomputes today's bounds and replaces the per-day collections so that older answers are
     * dropped. Then it requests each whole hour elapsed so far.
     */
    public void drawTodayChart() {
        zoneTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
        nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
        arrayList = new ArrayList();
        maps = new ArrayList<>();
        map = new HashMap<>();
        // Only whole elapsed hours are requested; the current partial hour is left out. Between
        // 00:00 and 00:59 no request is sent and chartHandler is never triggered.
        for (int i = 0; i < ((nowTime - zoneTime) / 3600); i++) {
            getTodayHourSteps(zoneTime + i * 3600, zoneTime + (i + 1) * 3600, i);
        }
    }

    /**
     * Hour index to step total for the selected day; it is replaced, not cleared, whenever a day
     * is loaded.
     */
    Map<Integer, Integer> map = new HashMap<>();


    /**
     * One entry per answered hour, each pointing at map. Its identity marks the current selection:
     * each hourly callback compares the list it captured against this field.
     */
    ArrayList<Map> maps = new ArrayList<>();

    /**
     * Works like getPastHourSteps except for the target count. The redraw fires when the number of
     * answers equals the whole hours elapsed, computed from the fields at the time the answer
     * arrives. Example at 14:30: 52200 / 3600 = 14, so the 14th answer draws the chart.
     */
    public void getTodayHourSteps(long startTime, long endTime, final int s) {
        if (!user_account.equals("")) {
            // An answer that arrives after another day was selected counts toward none.
            final ArrayList<Map> dayMaps = maps;
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + user_account + "&starttime=" + startTime + "&endtime=" + endTime +
                    "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("2222responseBody", "" + responseBody);
                    if (dayMaps != maps) {
                        return;
                    }
                    try {
                        JSONArray Steps = new JSONObject(responseBody).getJSONArray("steps");
                        Log.e("------", "" + Steps);
                        int ss = 0;
                        if (Steps.length() == 0) {

                            map.put(s, 0);
                        } else {
                            for (int i = 0; i < Steps.length(); i++) {
                                int count = Integer.parseInt(Steps.getJSONObject(i).getString("count"));
                                ss = ss + count;
                            }
                            map.put(s, ss);
                        }
                        maps.add(map);

                        if (maps.size() == ((nowTime - zoneTime) / 3600)) {
                            chartHandler.sendEmptyMessage(1);
                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches all step records between the two seconds timestamps and sums their count fields. It
     * then fills the calorie, time and distance views and the arc from that total.
     */
    public void getSteps(long startTime, long endTime) {
        if (!user_account.equals("")) {
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + user_account + "&starttime=" + startTime + "&endtime=" + endTime +
                    "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("responseBody", "" + responseBody);
                    try {
                        JSONObject obj = new JSONObject(responseBody);
                        JSONArray Steps = obj.getJSONArray("steps");
                        int s = 0;
                        for (int i = 0; i < Steps.length(); i++) {
                            JSONObject step = Steps.getJSONObject(i);
                            int count = Integer.parseInt(step.getString("count"));

                            s = s + count;
                        }
                        // Distance in km from steps and height: s*86*height/17000/1000, where s*86
                        // is computed as an int before the float multiply. Example: 10000 steps at
                        // height 170 gives 146,200,000 / 17000 = 8600, then / 1000 = 8.6, shown as
                        // "8.60".
                        float dic = (s * 86 * user_height) / 17000 / 1000;
                        String dis = String.format("%.2f", dic);
                        // The same figure computed with double division, used only in the log.
                        String totalRunDistance = String.valueOf((s * 86 * user_height) / 17000 / 1000.0);
                        //按体重估算跑步消耗的卡路里
                        String totalRunKiloCalorie = (String.valueOf((int) (s * user_weight * 75) / 79200));
                        //按体重估算走路消耗的卡路里
                        String totalWalkKiloCalorie = (String.valueOf((int) (s * user_weight * 30) / (17 * 60 * 60)));
                        // The step total is split as if it were seconds. Example: 10000 steps
                        // gives 2 h and (10000 − 7200) / 60 = 46 min, shown as "2h46m".
                        int hours = s / 3600;
                        int minutes = (s - hours * 3600) / 60;
                        String time = hours + "h" + minutes + "m";


                        Log.e("总步数", s + "");
                        Log.e("总距离", totalRunDistance + "");
                        Log.e("跑步的大卡", totalRunKiloCalorie + "");
                        Log.e("走路的大卡", totalWalkKiloCalorie + "");

                        // The running estimate is shown, using integer division. Example: 10000
                        // steps at weight 60 gives 45,000,000 / 79200 = 568. The walking estimate
                        // is only logged.
                        caluli.setText(totalRunKiloCalorie);
                        hour.setText(time);
                        km.setText(dis);
                        arcProgress.update(s, 2000);
                        // The label comes from the same total that fed the text views.
                        setLevel(s);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Queries and sums a time range the same way as getSteps, but the total stays local to the
     * callback; no view or field changes.
     */
    public void countSteps(long startTime, long endTime) {
        if (!user_account.equals("")) {
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + user_account + "&starttime=" + startTime + "&endtime=" + endTime +
                    "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("responseBody", "" + responseBody);
                    try {
                        JSONArray Steps = new JSONObject(responseBody).getJSONArray("steps");
                        int s = 0;
                        for (int i = 0; i < Steps.length(); i++) {
                            int count = Integer.parseInt(Steps.getJSONObject(i).getString("count"));

                            s = s + count;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loads the step goal for the given day, in seconds, and makes it the arc's maximum. A
     * response without a goals object sets 10000. No account check is made before sending.
     */
    public void getGoals(long Date) {

        XHttpClient.get(UrlConfig.getGoals + user_account + "&date1=" + Date + "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("今天的目标", "responseBody" + responseBody);

                try {
                    JSONObject JSON1 = new JSONObject(responseBody).optJSONObject("goals");
                    if (JSON1 == null) {
                        arcProgress.setMax(10000);
                    } else {
                        // The goal's "meter" value becomes the arc's maximum. If it is missing or
                        // not a whole number, the previous maximum stays.
                        String s = JSON1.optString("meter");
                        arcProgress.setMax(Integer.parseInt(s));
                    }

                } catch (JSONException | NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Today's midnight in seconds, refreshed by onCreateView and drawTodayChart. The tab listener
     * compares the selected dateTime entry with it to choose the today path.
     */
    long zoneTime;



    /**
     * Seven tab labels, each a weekday and then a day label; index 0 is today.
     */
    private String[] titles;

    /**
     * Builds the labels for today and the six days before it, each 86400 seconds apart.
     */
    private void initTime() {
        final long today;
        // The midnight string is parsed as an int and then widened to long, so it must fit in an
        // int or parseInt throws NumberFormatException.
        today = Integer.parseInt(DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
        long yes = today - 86400;
        long yes1 = yes - 86400;
        long yes2 = yes1 - 86400;
        long yes3 = yes2 - 86400;
        long yes4 = yes3 - 86400;
        long yes5 = yes4 - 86400;
        titles = new String[]{
                DateUtils.changeweek(String.valueOf(today)) + "\n" + DateUtils.getDateToStringDayLabel(today),
                DateUtils.changeweek(String.valueOf(yes)) + "\n" + DateUtils.getDateToStringDayLabel(yes),
                DateUtils.changeweek(String.valueOf(yes1)) + "\n" + DateUtils.getDateToStringDayLabel(yes1),
                DateUtils.changeweek(String.valueOf(yes2)) + "\n" + DateUtils.getDateToStringDayLabel(yes2),
                DateUtils.changeweek(String.valueOf(yes3)) + "\n" + DateUtils.getDateToStringDayLabel(yes3),
                DateUtils.changeweek(String.valueOf(yes4)) + "\n" + DateUtils.getDateToStringDayLabel(yes4),
                DateUtils.changeweek(String.valueOf(yes5)) + "\n" + DateUtils.getDateToStringDayLabel(yes5)
        };

        // Must stay parallel to titles: index 0 is today's midnight, then one day back per index,
        // all in seconds. It reads zoneTime, so that field must be set before initView runs.
        dateTime = new long[]{zoneTime, zoneTime - 86400, zoneTime - 86400 * 2, zoneTime - 86400 * 3, zoneTime - 86400 * 4,
                zoneTime - 86400 * 5, zoneTime - 86400 * 6};
    }

    public void setData() {

        // Takes the progress from StepsSum, then sets the maximum to a fixed 10000.
        arcProgress.setProgress(StepsSum);
        arcProgress.refreshDrawableState();
        arcProgress.setMax(10000);

    }

    int[] score;
    /**
     * 26 X-axis labels, one every four hours from 00:00 to 24:00, with blanks in between.
     */
    String[] date = {"00:00", "", "", "", "04:00", "", "", "", "08:00", "", "", "", "12:00", "", "", "", "16:00", "", "", "", "20:00", "", "", "", "24:00", ""};//X轴的标注
    //图表的每个点的显示
    private List<PointValue> mPointValues = new ArrayList<>();

    //X轴的显示
    private List<AxisValue> mAxisXValues = new ArrayList<>();

    private String text = "JCS运动";
    private String title = "拍拍搜";
    private String url = "www.baidu.com";

    /**
     * Redraws the chart from score. mPointValues is cleared first so a new day's points replace
     * the previous ones instead of being added after them.
     */
    public void setChart() {
        //横纵坐标轴标注
        getAxisXlables();
        //图表的数据点
        mPointValues.clear();
        getAxisPoints();
        //初始化图表
        initlineChart();
    }

    private void getAxisXlables() {
        for (int i = 0; i < date.length; i++) {
        }
    }

    private void getAxisPoints() {
        // One point per hour: x is the hour index and y that hour's steps, so score must already
        // have been set by chartHandler.
        for (int i = 0; i < score.length; i++) {
            mPointValues.add(new PointValue(i, score[i]));
        }
    }

    /**
     * Chart scale; 0 means unset, and initlineChart turns it into 5000.
     */
    int max;

    /**
     * 折线图初始化
     */
    public void initlineChart() {
        Line line = new Line(mPointValues).setColor(Color.parseColor("#ffa800"));    //Line创建
        List<Line> lines = new ArrayList<>();           //折线集合
        // With no scale yet, 5000 is used, so the reference lines have a height even on a day with
        // no steps.
        if (max == 0) {
            max = 5000;
        }
        Log.e("最大值", max + "");
        if (max != 0) {
            try {
                // The labels show the top and middle of the scale. Example: max 3400 gives 3400
                // and 1700, with the halving done in integers.
                maxText.setText(String.valueOf(max));
                maxText1.setText(String.valueOf(max / 2));
            } catch (Exception e) {

            }
        }

        List<PointValue> values_one;

        values_one = new ArrayList<>();
        // Two flat lines across x 0 to 24, at max/2 and at max, with no points and zero stroke,
        // mark the same levels as the two labels.
        values_one.add(new PointValue(0, max / 2));
        values_one.add(new PointValue(24, max / 2));
        Line line1 = new Line(values_one).setColor(getResources().getColor(R.color.cornerColor));
        line1.setHasPoints(false);
        line1.setStrokeWidth(0);
        lines.add(line1);

        List<PointValue> values_two;
        values_two = new ArrayList<>();
        values_two.add(new PointValue(0, max));
        values_two.add(new PointValue(24, max));
        Line line2 = new Line(values_two).setColor(getResources().getColor(R.color.cornerColor));
        line2.setHasPoints(false);
        line2.setStrokeWidth(0);
        lines.add(line2);
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  （注：DIAMOND：菱形 、SQUARE：正方形 、CIRCLE：圆形）
        line.setCubic(true);//曲线是否平滑，即是曲线还是折线
        line.setFilled(true);//是否填充曲线的面积
        line.setHasLabels(false);//曲线的数据坐标是否加上备注
        line.setStrokeWidth(0);
        line.setHasPoints(true);//是否用实心点表示图表上的值
        line.setPointRadius(0);
        lines.add(line);
        LineChartData linedata = new LineChartData();
        linedata.setLines(lines);

        //坐标轴
        Axis axisx = new Axis();
        axisx.setHasTiltedLabels(false);
        axisx.setTextColor(Color.parseColor("#D6D6D9"));//设置字体颜色
        axisx.setTextSize(8);//设置字体大小
        axisx.setMaxLabelChars(26);
        axisx.setValues(mAxisXValues);       //填充X轴的坐标名称
        linedata.setAxisXBottom(axisx);         //x 轴在底部
        axisx.setHasLines(false); //x 轴分割线


        linechar.setInteractive(true);//设置图表是可以交互的（拖拽，缩放等效果的前提）
        linechar.setAlpha(1);
        linechar.setZoomType(ZoomType.HORIZONTAL);  //水平缩放
        linechar.setMaxZoom(3);//最大缩放比例
        linechar.setLineChartData(linedata);
        linechar.setVisibility(View.VISIBLE);
        // The viewport is copied from the maximum one and narrowed to x 0 to 23, the 24 hour
        // points, keeping its vertical range.
        Viewport v = new Viewport(linechar.getMaximumViewport());
        v.left = 0;
        v.right = 23;
        linechar.setCurrentViewport(v);//显示的区域
        // Fades the chart in over 2000 ms after a 200 ms delay.
        setColumnAnimation(2000);
    }


    public boolean isMax() {
        if (max == 0) {
            return false;
        }
        return true;
    }

    public void setColumnAnimation(int i) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(i);
        alphaAnimation.setStartOffset(200L);
        linechar.startAnimation(alphaAnimation);
    }

    /**
     * 25 zeros used only to build mPointValues1 in setChart1.
     */
    int[] score1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private List<PointValue> mPointValues1 = new ArrayList<>();
    private List<AxisValue> mAxisXValues1 = new ArrayList<>();

    /**
     * Fills mPointValues1 with zeros, but initlineChart draws mPointValues, so the first chart
     * shows only the two reference lines.
     */
    public void setChart1() {
        //横纵坐标轴标注
        getAxisXlables();
        //图表的数据点
        getAxisPoints1();
        //初始化图表
        initlineChart();
    }

    private void getAxisPoints1() {
        for (int i = 0; i < score1.length; i++) {
            mPointValues1.add(new PointValue(i, score1[i]));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the top-right button is registered with this listener, so the clicked view is not
        // checked.
        MainActivity.toggleDrawer();
    }


    String user_account;

    @Override
    public void onResume() {
        super.onResume();
        // Closes any share dialog still open when the fragment resumes.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Rereading the account, height and weight lets changes made elsewhere apply to the next
        // request.
        user_account = SharedPreferenceUtil.getStringValue(getActivity(), SharedPreferenceUtil.USERNAME, "");
        user_height = SharedPreferenceUtil.getfloatValue(getActivity(), SharedPreferenceUtil.USERHEIGHT, 0f);
        user_weight = SharedPreferenceUtil.getfloatValue(getActivity(), SharedPreferenceUtil.USERWEIGHT, 0f);
        boolean isOnLine = NetManagerUtil.isNetworkAvailable(getActivity());
        if (!isOnLine) {

            // Only a toast; nothing else changes when the network is down.
            XToast.showLongTime("网络已断开!");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with initSDK in onCreate.
        ShareSDK.stopSDK(getContext());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Share results are posted to UIHandler with this fragment as the callback; handleMessage
        // below returns false without acting on them.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        // arg1 = 1 marks completion, arg2 carries the action and obj the platform.
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    //广播接收者
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("同步数据".equalsIgnoreCase(action)) {
            }
        }
    };

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Runs before super.onPause and relies on linechar already holding data, which
        // initlineChart sets during onCreateView.
        linechar.getLineChartData().finish();
        super.onPause();

    }

    /**
     * Created without a Looper, so it is bound to the thread that creates the fragment, normally
     * the main thread, and redraws run there. Message 1 comes from the hourly callbacks once the
     * day's answers are all in.
     */
    public Handler chartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("Maps的值", maps + "");
                    // maps holds only references to map, so maps.get(0) is map itself. The message
                    // is sent only after at least one put, so map has at least one key and
                    // score[0] exists below.
                    Map m = maps.get(0);
                    final int size = map.size();

                    // score has one slot per stored hour; keys are hour indices from 0 to size −
                    // 1, and a missing key leaves its slot at 0. Example: today at 03:10, answers
                    // for hours 0, 1 and 2 give a score with three slots.
                    score = new int[size];
                    for (int j = 0; j < map.size(); j++) {
                        Object v = m.get(j);
                        if (v != null) {
                            score[j] = (Integer) v;
                        }

                        if (max < score[j]) {
                            max = score[j];

                        }

                        Log.e("vvvv", "" + v);
                        Log.e("最大值", "" + max);
                    }

                    Log.e("score", "" + score);
                    // max is recomputed from this day's scores alone, replacing the value the loop
                    // above reached. Example: scores 0, 120 and 3400 give 3400. A day of all zeros
                    // gives 0, which initlineChart turns into 5000.
                    max = score[0];
                    for (int n = 0; n < map.size(); n++) {
                        if (max < score[n]) {
                            max = score[n];

                        }

                    }
                    setChart();
                    break;
                default:
                    break;
            }

        }
    };
}
