/*
 * Shows a column chart of step, calorie or distance totals for the last 7 days, 30 days or 12
 * months. The account, height and weight come from preferences, and two rows of buttons pick the
 * measure and the period through their view tags. A tap restyles its row, stores the tag in
 * measureTag or periodTag and calls touchTags, which sends the matching HTTP request or requests.
 * The response callbacks fill map (week), stepsMap (month) or stepsMapYear (year) and post message
 * 0, 3 or 4 to handler. The handler builds the columns, axis labels, total and average, then
 * redraws through dataInit and setColumnAnimation. Every bucket is keyed by distance back from the
 * midnight and month-start timestamps that onCreateView computes once.
 */
package com.quaneno.watchapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.NetManagerUtil;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps on the six measure and period buttons and on the top-right drawer button;
 * onClick tells them apart by view id.
 */
public class FragmentAnanlysis extends Fragment implements View.OnClickListener {
    /**
     * Tag of the highlighted measure button. touchTags and handler cases 3 and 4 compare it with
     * "200", "201" and "202", which select the steps, calorie and distance paths.
     */
    String measureTag;
    /**
     * Tag of the highlighted period button. It is compared with "203", "204" and "205", which
     * select the week, month and year paths.
     */
    String periodTag;
    /**
     * drawableSrc marks the selected measure button, drawableSrc1 the selected period button, and
     * drawableBack any unselected one. initViewClick compares backgrounds by object identity, so
     * these exact instances must be the ones passed to setBackground.
     */
    Drawable drawableBack, drawableSrc, drawableSrc1;
    Drawable drawableSrc_btn;
    CheckBox mStep, mKilocalorie, mMileage;
    CheckBox mWeek_text, mMonth_text,mAll_text;
    ColumnChartView columnChart;
    ColumnChartData columnData;
    LinearLayout linearLayout;
    Button leftBtn;

    /**
     * Scratch value shared by the handler loops; it holds the map entry being read.
     */
    double stepValue;
    Calendar calendar = Calendar.getInstance();
    /**
     * Days of the month chart: the key count for stepsMap, one per column.
     */
    public final int num = 30;
    Button mBtnTarget;
    int sum;

    /**
     * Axis labels, oldest first: months has 7 weekday labels, days has 30 day labels and Years has
     * 12 month labels. Their last entry is today or the current month.
     */
    String[] months;
    String[] days;
    String[] Years;

    List<SubcolumnValue> values;
    List<Column> columns;
    List<AxisValue> axisValues;

    Map<Integer, Double> stepsMap;
    /**
     * Year results keyed by months back from this month, 0..11, refilled from zero on each year
     * response.
     */
    Map<Integer, Double> stepsMapYear;

    TextView sumStepsTextView;
    TextView averStepsTextView;
    TextView sumStepsTextView1;
    TextView averStepsTextView1;
    /**
     * zoneTime is in epoch seconds. monthStart multiplies zoneDay by 1000 to get milliseconds, so
     * zoneDay is in seconds too.
     */
    long zoneTime;
    long nowTime = 0;
    long zoneDay;

    String user_account;
    float user_height, user_weight;
    /**
     * Created with no Looper argument, so messages run on the thread whose Looper was current when
     * the fragment was constructed. The cases are 0 for a week, 3 for a month and 4 for a year.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Week values arrive already scaled by getSteps, so this case applies no unit
                    // conversion.
                    float sumSteps = 0;
                    axisValues = new ArrayList<>();
                    columns = new ArrayList<>();
                    List<Float> list = new ArrayList<>();
                    for (int m = 0; m < months.length; ++m) {
                        values = new ArrayList<>();
                        // Reads keys 0..6 with map.get, which getSteps guarantees by sending
                        // message 0 only once all seven keys exist.
                        for (int j = 0; j < map.size(); ++j) {
                          stepValue = map.get(j);
                          Log.e("vvvvv", "" + (float) stepValue);
                            list.add((float) stepValue);
                        }
                        for (int k = 0; k < 1; ++k) {
                            // Column m shows key 6 - m. Column 6 therefore gets key 0, which is
                            // today, matching months[6].
                            values.add(new SubcolumnValue( list.get(6 - m), Color.parseColor("#ffa800")));
                            sumSteps += list.get(6 - m);
                        }

                        // Both texts are rewritten on every column, so the values left after the
                        // last column are the full total and average.
                        sumStepsTextView.setText(String.valueOf((int)sumSteps));
                        // The float sum is cast to int before dividing, so this is integer
                        // division: a total of 7006 shows an average of 1000.
                        averStepsTextView.setText(String.valueOf((int) (sumSteps) / 7));


                        axisValues.add(new AxisValue(m).setLabel(months[m])); //设置底部轴的名称
                        // Only the last column, today, shows its value label permanently; the
                        // others show one only when selected.
                        if (m <= 5) {
                            columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
                        }
                        if (m == 6) {
                            columns.add(new Column(values).setHasLabels(true)); //显示
                        }

                    }
                    dataInit();
                    setColumnAnimation(2000);
                    break;
                case 3:
                    Log.e("HasMap",stepsMap+"");
                    Log.e("summmmmm------------",""+sum);
                    float sumMonth = 0;
                    axisValues = new ArrayList<>();
                    columns = new ArrayList<>();
                    List<Float> listMonth = new ArrayList<>();

                    for (int m = 0; m < days.length; ++m) {
                        values = new ArrayList<>();

                        for (int j = 0; j < stepsMap.size(); ++j) {

                            stepValue = stepsMap.get(j);

                            // The month conversion is applied here, not in the request. With any
                            // other tag pair, listMonth stays empty and every column is left with no
                            // subcolumn.
                            if (measureTag.equals("202") && periodTag.equals("204")) {
                                // Distance is steps × 0.0050588 × height. For 10000 steps and a
                                // height of 170 that is about 8600, and a height of 0 gives 0.
                                listMonth.add((float) (stepValue * 0.0050588 * user_height * 1.0));
                            }
                             else if (measureTag.equals("200") && periodTag.equals("204")) {
                                 listMonth.add((float) (stepValue * 1.0 * 1.0));
                            }else if (measureTag.equals("201") && periodTag.equals("204")) {
                                // 75 / 3600 / 22 equals the 0.000946969… factor used by the week
                                // calorie request. For example, 10000 steps at weight 60 gives
                                // about 568.
                                listMonth.add((float) (stepValue * 75.0 / 3600.0/ 22.0 * user_weight * 1.0));
                            }
                        }
                        for (int k = 0; k < 1 ; ++k) {
                            try {
                                // 29 - m puts today (key 0) in the last column. An index past the
                                // end of listMonth throws, is caught here, and leaves that column
                                // without a value.
                                values.add(new SubcolumnValue(listMonth.get(29 - m), Color.parseColor("#ffa800")));
                                sumMonth+=listMonth.get(29 - m);

                            }catch ( Exception e){

                           }

                        }

                        sumStepsTextView.setText(String.valueOf((int)sumMonth));
                        // The average is divided by the 30 days shown.
                        averStepsTextView.setText(String.valueOf((int) (sumMonth) / num));


                        axisValues.add(new AxisValue(m).setLabel(days[m])); //设置底部轴的名称
                        // Days 0..28 label only when selected, and column 29, today, always shows
                        // its label.
                        if (m <= 28) {
                            columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
                        }
                        if (m == 29) {
                            columns.add(new Column(values).setHasLabels(true)); //显示
                        }

                    }
                    dataInit();
                    setColumnAnimation(2000);
                    break;
                case 4:
                    float sumYear = 0;
                    axisValues = new ArrayList<>();
                    columns = new ArrayList<>();
                    List<Float> listYear = new ArrayList<>();

                    // Twelve columns, matching the 12 keys getMonthlySteps zero-fills and the 12
                    // entries of Years.
                    for (int m = 0; m <12 ; ++m) {
                        values = new ArrayList<>();

                        for (int j = 0; j < stepsMapYear.size(); ++j) {

                            stepValue = stepsMapYear.get(j);
                            Log.e("stepsMapYear",""+stepsMapYear);

                            if (measureTag.equals("202") && periodTag.equals("205")) {
                                listYear.add((float) (stepValue * 0.0050588 * user_height * 1.0));
                            } else if (measureTag.equals("200") && periodTag.equals("205")) {
                                listYear.add((float) (stepValue * 1.0 * 1.0));
                            }else if (measureTag.equals("201") && periodTag.equals("205")) {
                                listYear.add((float) (stepValue * 75.0 / 3600.0 / 22.0 * user_weight * 1.0));
                            }
                            Log.e("arraylist4==",listYear+"");
                        }
                        for (int k = 0; k < 1; ++k) {
                            try {
                                // Column m reads key 11 - m, so column 11 shows key 0, the current
                                // month, under Years[11].
                                values.add(new SubcolumnValue(listYear.get(11 - m), Color.parseColor("#ffa800")));
                                sumYear+=listYear.get(11 - m);

                            }catch ( Exception e){

                            }

                        }

                        Log.e("sumsteps3===",""+sumYear);

                        sumStepsTextView.setText(String.valueOf((int)(sumYear)));
                        // Integer division over 12 months: for example, 1210 shows 100.
                        averStepsTextView.setText(String.valueOf((int) (sumYear) / 12));


                        axisValues.add(new AxisValue(m).setLabel(Years[m])); //设置底部轴的名称
                        if (m <= 10) {
                            columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
                        }
                        if (m == 11) {
                            columns.add(new Column(values).setHasLabels(true)); //显示
                        }

                    }
                    dataInit();
                    setColumnAnimation(2000);
                    break;
            }

        }
    };
    /**
     * Week results keyed by day offset 0..6. Each week request starts it empty, so the chart is
     * redrawn once all seven keys of that request exist.
     */
    Map<Integer, Double> map = new HashMap<>();
    Map<Integer,Integer> stepsMap1 = new HashMap<>();
    ArrayList<Integer> stepsMap2 = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: preferences first, then the timestamps, then initView, which
        // uses both to build labels and send the first week request.
        View view = inflater.inflate(R.layout.fragment_ananlysis, container, false);
        // When no account is stored, all three request methods return without sending anything,
        // and the chart keeps what it shows.
        user_account = SharedPreferenceUtil.getStringValue(getActivity(), SharedPreferenceUtil.USERNAME, "");
        // Height scales distance and weight scales calories, so a stored 0 makes every distance or
        // calorie value 0.
        user_height = SharedPreferenceUtil.getfloatValue(getActivity(), SharedPreferenceUtil.USERHEIGHT, 0f);
        user_weight = SharedPreferenceUtil.getfloatValue(getActivity(), SharedPreferenceUtil.USERWEIGHT, 0f);

        // These three timestamps must be set before initView, which builds the axis labels and
        // starts the first week request from them. zoneTime is today at 0:00, and zoneDay is the
        // 1st of this month at 0:00.
        zoneTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
        nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
        zoneDay = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentMonth() + "1日0时0分0秒"));
        Log.e("第一天", "" + DateUtils.getDateToStringMonthLabel(zoneDay));
        mBtnTarget = (Button) view.findViewById(R.id.target_top_bar_right);
        mBtnTarget.setOnClickListener(this);
        // Sets months, days and Years, which initZoneChart needs below.
        initView(view);
        setListener();
        // These text views are looked up after initView has sent the week requests. Handler case 0
        // writes to them, so they must be assigned before that message is handled.
        sumStepsTextView = (TextView) view.findViewById(R.id.ananlysis_sumsteps_textview);
        averStepsTextView = (TextView) view.findViewById(R.id.ananlysis_aversteps_textview);
        sumStepsTextView1 = (TextView) view.findViewById(R.id.ananlysis_sumsteps1_textview);
        averStepsTextView1 = (TextView) view.findViewById(R.id.ananlysis_aversteps1_textview);
        leftBtn = (Button) view.findViewById(R.id.target_top_bar_left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
            }
        });
        columnChart = (ColumnChartView) view.findViewById(R.id.column_view); //初始化图形
        columnChart.startDataAnimation();
        columnChart.startDataAnimation(300);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Draws seven zero-height week columns with their labels. The first week response later
        // replaces them through handler case 0.
        initZoneChart();
        // Reads the default tags. measureTag and periodTag must be non-null before touchTags or
        // handler cases 3 and 4 run.
        initViewClick();

        return view;
    }

    //展示一周的图表
    public void initZoneChart() {
        // One subcolumn per column, so each column holds a single value.
        int ColumnNum = 1; //每一个柱子有几个小块
        axisValues = new ArrayList<>();
        columns = new ArrayList<>();
        float[] arr = new float[]{0, 0, 0, 0, 0, 0, 0};
        for (int m = 0; m < months.length; ++m) {
            values = new ArrayList<>();
            for (int k = 0; k < ColumnNum; ++k) {
                // Uses the same 6 - m order as handler case 0; every entry here is zero.
                values.add(new SubcolumnValue(arr[6 - m], Color.parseColor("#ffa800")));
                Log.e("values", "" + values);
            }
            axisValues.add(new AxisValue(m).setLabel(months[m])); //设置底部轴的名称
            columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
        }
        dataInit();
        setColumnAnimation(6000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only shows a toast while offline; requests are still sent and simply get no
        // response to handle.
        boolean isOnLine =NetManagerUtil.isNetworkAvailable(getActivity());
        if (!isOnLine) {
            XToast.showLongTime("网络已断开!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets measureTag and periodTag again from the highlighted buttons.
        initViewClick();
    }

    private void initView(View view) {
        drawableBack = getResources().getDrawable(R.drawable.btn_background_shape);
        drawableSrc = getResources().getDrawable(R.drawable.btn_src_shape);
        drawableSrc1 = getResources().getDrawable(R.drawable.btn_src_shape1);
        drawableSrc_btn = getResources().getDrawable(R.drawable.btn_src_shape_big);
        mStep = (CheckBox) view.findViewById(R.id.fragment_ananlysis_step);
        mKilocalorie = (CheckBox) view.findViewById(R.id.fragment_ananlysis_kilocalorie);
        mMileage = (CheckBox) view.findViewById(R.id.fragment_ananlysis_mileage);
        mWeek_text = (CheckBox) view.findViewById(R.id.fragment_ananlysis_week_text);
        mMonth_text = (CheckBox) view.findViewById(R.id.fragment_ananlysis_month_text);
        mAll_text = (CheckBox) view.findViewById(R.id.fragment_ananlysis_all_text);
        //按钮初始化
        mStep.setBackground(drawableSrc);
        mStep.setTextColor(getResources().getColor(R.color.orange));
        mWeek_text.setBackground(drawableSrc1);
        mWeek_text.setTextColor(getResources().getColor(R.color.orange));


        months = new String[7];
        for (int i = 0; i < 7; i++) {
            // months[i] is the weekday of i − 6 days from today: months[0] is six days ago and
            // months[6] is today.
            months[i] = (DateUtils.getweeks(String.valueOf(zoneTime - 86400 * (6 - i))));
        }
        days = new String[num];
        for (int i = 0; i < num; i++) {
            // Only even indexes get a label. days[0] is 29 days ago, days[28] is yesterday, and
            // days[29], today, is left blank.
            if(i%2==0){
                days[i] = DateUtils.getDateToStringDayLabel(zoneTime - (29 - i) * 24 * 3600);
            }else {
               days[i] = "";
            }
        }
        Years = new String[12];
        for (int i = 0; i < 12; i++) {
            // Years[11] is the current month.
            Years[i] = DateUtils.getDateToStringMonthLabel(monthStart(11 - i));
        }

        getStepsByWeek();
    }


    /*
    ****************************
    * 分别获取周月年的步数/卡路里/公里
    *
    * *************************
    * */
    public void getStepsByWeek() {
        // A fresh map per request round keeps map.size() == 7 meaning all seven responses of this
        // round have arrived.
        map = new HashMap<>();
        for (int i = 0; i < 7; i++) {
            // Request i covers one day: from zoneTime − i days to the following midnight. For
            // example, i = 0 covers zoneTime to zoneTime + 86400. The factors 1.0 and 1.0 keep raw
            // step counts.
            getSteps((zoneTime - i * 24 * 3600), (zoneTime - (i - 1) * 24 * 3600), i, 1.0, 1.0);
        }

    }

    public void getStepsByMonths() {
        // Covers 30 days before today's midnight through tomorrow's midnight. Only keys 0..29 are
        // kept by getDailySteps.
        getDailySteps((zoneTime - 30 * 24 * 3600), (zoneTime + 24 * 3600), num, 1.0, 1.0);
    }

    public void getStepsByYears() {
        // Asks for the 12 months up to the end of this one.
        getMonthlySteps(monthStart(11), monthStart(-1), 12, 1.0, 1.0);
    }


    public void getKaluliByWeek() {
        map = new HashMap<>();
        for (int i = 0; i < 7; i++) {

            // The calorie factor is 0.000946969… × weight per step. At weight 60, 5000 steps
            // become about 284.
            getSteps((zoneTime - i * 24 * 3600), (zoneTime - (i - 1) * 24 * 3600), i, 0.0009469696969696969 * user_weight, 1.0);
        }
    }

    public void getKaluliByMonths() {
        getDailySteps((zoneTime - 30 * 24 * 3600), (zoneTime + 24 * 3600), num, 0.0009469696969696969 * user_weight, 1.0);

    }
    public void getKaluliByYears() {
        getMonthlySteps(monthStart(11), monthStart(-1), 12, 0.0009469696969696969 * user_weight, 1.0);

    }
    public void getKilmsByWeeks() {
        map = new HashMap<>();
        Log.e("里程系数===", "" + (0.0050588 * user_height));
        for (int i = 0; i < 7; i++) {
            // The distance factor is 0.0050588 × height, passed as kms, so getSteps stores steps ×
            // that factor.
            getSteps((zoneTime - i * 24 * 3600), (zoneTime - (i - 1) * 24 * 3600), i, 1.0, (1.0 * 0.0050588 * user_height));
        }

    }

    public void getKilmsByMonths() {
        Log.e("当前月份的天数==", "" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            getDailySteps((zoneTime - 30 * 24 * 3600), (zoneTime + 24 * 3600), num, 1.0, (0.0050588 * user_height));
    }

    public void getKilmsByYears() {
        Log.e("里程系数===", "" + (0.005058799870312214 * user_height));
        // From the 1st of the month eleven months back to the 1st of next month, which spans
        // twelve whole months.
        getMonthlySteps(monthStart(11), monthStart(-1), 12, 1.0, 0.0050588 * user_height);
    }

    // The 1st of the month back months before this one, at 0:00, in seconds.
    long monthStart(int back) {
        // Starts from zoneDay instead of today, so every result is a month's 1st at 0:00.
        // Calendar.add carries across year boundaries.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(zoneDay * 1000);
        // A negative back moves forward: back = -1 gives next month's 1st, and back = 2 gives the
        // 1st two months earlier.
        c.add(Calendar.MONTH, -back);
        return c.getTimeInMillis() / 1000;
    }

    //年
    public void getMonthlySteps(final long startTime, final long endTime, final int days, final double kaluli, final double km) {
        // equals is called on user_account, so it must be non-null; onCreateView reads it with a
        // "" default.
        if (!user_account.equals("")) {
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + user_account + "&starttime="
                            + startTime + "&endtime=" + endTime + "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign),
                    new XHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            Log.e("responseBody", "" + responseBody);
                            try {
                                JSONObject obj = new JSONObject(responseBody);
                                JSONArray Steps = obj.getJSONArray("steps");
                                // Replaced on each response, so handler case 4 reads only this
                                // response's totals.
                                stepsMapYear = new HashMap<>();

                               // Zero-filling keys 0..days-1 lets handler case 4 call get on every
                               // key even for months with no records.
                               for (int j = 0; j < days; j++) {
                                        stepsMapYear.put(j, 0.0);
                                    Log.e("","" + stepsMap);
                                   }

                                for (int i = 0; i < Steps.length(); i++) {
                                    JSONObject step = Steps.getJSONObject(i);
                                    // Integer.parseInt throws NumberFormatException for a
                                    // non-numeric count. Only JSONException is caught below, so
                                    // that exception leaves the callback without sending a
                                    // message.
                                    int count = Integer.parseInt(step.getString("count"));
                                    String start = step.getString("starttime");
                                    Log.e("当前时间戳","步数"+count);

                                    // Truncates the record's start time to the 1st of its month at
                                    // 0:00, in the same seconds form that monthStart returns, so
                                    // the comparison below is exact.
                                    long recordMonth = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getDateToStringMonth(Long.parseLong(start))+"1日0时0分0秒"));

                                      for (int j = 0; j < days; j++) {
                                        // Key j collects records from the month j months back. A
                                        // record outside the twelve months matches no key and is
                                        // ignored.
                                        if (recordMonth == monthStart(j)) {
                                            double sy = stepsMapYear.get(j);
                                            sy += count;
                                                Log.e("sy===",""+sy+"");
                                            stepsMapYear.put(j, sy);
                                            Log.e("值值值", "stepsMapYear===" + stepsMapYear);
                                         }

                                     }

                        }
                                // Sent only after a full parse. On a JSONException, no message is
                                // sent and the chart keeps its previous columns.
                                handler.sendEmptyMessage(4);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Buckets records by the midnight of their start time. Key j is j days before today, for j in
     * 0..days-1, and records outside those days are dropped. sum keeps growing across calls and is
     * only logged.
     */
    public void getDailySteps(final long startTime, final long endTime, final int days, final double kaluli, final double km) {
        if (!user_account.equals("")) {
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + user_account + "&starttime="
                            + startTime + "&endtime=" + endTime + "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign),
                    new XHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            Log.e("responseBody", "" + responseBody);
                            try {
                                JSONObject obj = new JSONObject(responseBody);
                                JSONArray Steps = obj.getJSONArray("steps");
                                // Rebuilt per response and zero-filled for keys 0..days-1, which
                                // handler case 3 reads one by one.
                                stepsMap = new HashMap<>();
                                for (int j = 0; j < days; j++) {
                                    stepsMap.put(j, 0.0);
                                }

                                for (int i = 0; i < Steps.length(); i++) {
                                    JSONObject step = Steps.getJSONObject(i);
                                    int count = Integer.parseInt(step.getString("count"));
                                    String start = step.getString("starttime");
                                   // Midnight of the record's start day, built the same way as
                                   // zoneTime, so it can equal zoneTime minus whole days.
                                   long recordDay = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getDateToStringDay(Long.parseLong(start))+"0时0分0秒"));
                                    sum += count;
                                    for (int j = 0; j < days; j++) {

                                                // Matches key j when the record starts j days before
                                                // today. For example, a record from yesterday adds
                                                // to key 1.
                                                if (recordDay == (zoneTime - j* 24 * 3600)) {
                                                    double sx = stepsMap.get(j);
                                                    sx += count;
                                                    stepsMap.put(j, sx);
                                                    Log.e("值值值 月", "" + sx);
                                                }

                                        }
                                }
                                // Message 3 makes the handler convert these raw step counts by the
                                // current measureTag.
                                handler.sendEmptyMessage(3);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    public void getSteps(final long startTime, final long endTime, final int num, final double kaluli, final double kms) {
        if (!user_account.equals("")) {
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + user_account + "&starttime="
                            + startTime + "&endtime=" + endTime + "&sign=" + UrlConfig.md5(user_account + UrlConfig.sign),
                    new XHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            Log.e("responseBody", responseBody + "");
                            try {
                                JSONObject obj = new JSONObject(responseBody);
                                JSONArray Steps = obj.getJSONArray("steps");
                                // Sums every record in this day's window; an empty steps array
                                // stores 0.
                                float s = 0;
                                for (int i = 0; i < Steps.length(); i++) {
                                    JSONObject step = Steps.getJSONObject(i);
                                    int count = Integer.parseInt(step.getString("count"));
                                    s += count;

                                }
                                // Stores the scaled total under day offset num, the parameter and
                                // not the field of the same name. For example, 5000 steps with
                                // kaluli 1.0 and kms 1.0 stores 5000.
                                map.put(num, s * kaluli*kms);
                                Log.e("mapmap", "" + map);
                                // Each of the seven requests writes its own key, so the size
                                // reaches 7 only when all have answered. If one never answers, the
                                // chart is not redrawn.
                                if (map.size() == 7) {
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private void setListener() {
        mStep.setOnClickListener(this);
        mKilocalorie.setOnClickListener(this);
        mMileage.setOnClickListener(this);
        mWeek_text.setOnClickListener(this);
        mMonth_text.setOnClickListener(this);
        mAll_text.setOnClickListener(this);
    }

    //图表来源
    private void dataInit() {
        // Reads the columns and axisValues fields, so callers must rebuild both just before
        // calling; handler cases 0, 3 and 4 and initZoneChart do.
        columnData = new ColumnChartData(columns);

        // 坐标轴设置（X轴，供轴，是否有网格）
        // 设置X轴来源
        columnData.setAxisXBottom(new Axis(axisValues).setHasLines(false).setTextColor(Color.WHITE));  //设置底部轴 就是X轴

        // 设置 columns 的 label 字体大小
        columnData.setValueLabelTextSize(10);
        // 柱状的粗细
        columnData.setFillRatio(0.4f);

        // 设置 label 背景颜色
        columnData.setValueLabelBackgroundColor(Color.TRANSPARENT);
        columnData.setValueLabelBackgroundEnabled(false);

        // 设置颜色
        columnData.setValueLabelsTextColor(Color.WHITE);
        // 设置字体大小
        columnData.setValueLabelTextSize(8);


        // Applied after every option is set. The label text size in effect is 8, because the later
        // call replaces the 10.
        columnChart.setColumnChartData(columnData);

        //设置背景
        columnChart.setBackground(getResources().getDrawable(R.drawable.columns));

        // 返回 column 值大小监听
        columnChart.setOnValueTouchListener(new ValueTouchListener());

        //不可选择 column
        columnChart.setValueSelectionEnabled(false);

        // 圆柱顶部的 label 的超过一个点 滑动查看
        columnChart.setZoomType(ZoomType.HORIZONTAL);

    }

    /**
     * set Animation
     *
     * @param duration millisecond
     */
    public void setColumnAnimation(int duration) {
        // Fades the whole chart view from transparent to opaque over duration ms, starting 200 ms
        // later: 2000 after data arrives, 6000 for the initial empty chart.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(200);
        columnChart.startAnimation(alphaAnimation);

    }

    public void initViewClick() {
        //设置每个操作的标签: those of the highlighted buttons
        measureTag = String.valueOf((mKilocalorie.getBackground() == drawableSrc ? mKilocalorie : mMileage.getBackground() == drawableSrc ? mMileage : mStep).getTag());
        periodTag = String.valueOf((mMonth_text.getBackground() == drawableSrc1 ? mMonth_text : mAll_text.getBackground() == drawableSrc1 ? mAll_text : mWeek_text).getTag());
        Log.e("TAGSteps", "" + measureTag);
        Log.e("TAGweeks", "" + periodTag);

    }

    @Override
    public void onClick(View view) {
        // Each branch restyles its row so exactly one button carries the selected drawable, stores
        // that button's tag, and reloads through touchTags with the other tag unchanged.
        switch (view.getId()) {
            case R.id.target_top_bar_right:
                // Opens or closes the drawer through a static method; no tag changes and no data
                // is loaded.
                MainActivity.toggleDrawer();
                break;
            case R.id.fragment_ananlysis_step://步数
                // The summary captions are switched along with the measure, so the labels under
                // the total and average match the values loaded next.
                mStep.setBackground(drawableSrc);
                mMileage.setBackground(drawableBack);
                mKilocalorie.setBackground(drawableBack);
                mStep.setTextColor(getResources().getColor(R.color.orange));
                mMileage.setTextColor(getResources().getColor(R.color.contentTineColor));
                mKilocalorie.setTextColor(getResources().getColor(R.color.contentTineColor));
                measureTag = String.valueOf(mStep.getTag());
                averStepsTextView1.setText("平均步数/步");
                sumStepsTextView1.setText("总步数/步");
                Log.e("-------", "" + measureTag);
                touchTags();
                break;
            case R.id.fragment_ananlysis_kilocalorie://大卡
                mStep.setBackground(drawableBack);
                mMileage.setBackground(drawableBack);
                mKilocalorie.setBackground(drawableSrc);
                mKilocalorie.setTextColor(getResources().getColor(R.color.orange));
                mStep.setTextColor(getResources().getColor(R.color.contentTineColor));
                mMileage.setTextColor(getResources().getColor(R.color.contentTineColor));
                averStepsTextView1.setText("平均大卡/焦");
                sumStepsTextView1.setText("总大卡/焦");
                measureTag = String.valueOf(mKilocalorie.getTag());
                touchTags();
                break;
            case R.id.fragment_ananlysis_mileage://公里
                mStep.setBackground(drawableBack);
                mMileage.setBackground(drawableSrc);
                mKilocalorie.setBackground(drawableBack);
                mMileage.setTextColor(getResources().getColor(R.color.orange));
                mStep.setTextColor(getResources().getColor(R.color.contentTineColor));
                mKilocalorie.setTextColor(getResources().getColor(R.color.contentTineColor));
                measureTag = String.valueOf(mMileage.getTag());
                averStepsTextView1.setText("平均路程/米");
                sumStepsTextView1.setText("总路程/米");

                touchTags();
                break;
            case R.id.fragment_ananlysis_all_text://年
                // The year button, whose tag selects the twelve-month requests in touchTags.
                mWeek_text.setBackground(drawableBack);
                mWeek_text.setTextColor(getResources().getColor(R.color.contentTineColor));
                mMonth_text.setBackground(drawableBack);
                mMonth_text.setTextColor(getResources().getColor(R.color.contentTineColor));
                mAll_text.setBackground(drawableSrc1);
                mAll_text.setTextColor(getResources().getColor(R.color.orange));
                periodTag = String.valueOf(mAll_text.getTag());
                touchTags();
                break;
            case R.id.fragment_ananlysis_month_text://月
                mWeek_text.setBackground(drawableBack);
                mWeek_text.setTextColor(getResources().getColor(R.color.contentTineColor));
                mMonth_text.setBackground(drawableSrc1);
                mMonth_text.setTextColor(getResources().getColor(R.color.orange));
                mAll_text.setBackground(drawableBack);
                mAll_text.setTextColor(getResources().getColor(R.color.contentTineColor));
                periodTag = String.valueOf(mMonth_text.getTag());
                touchTags();
                break;
            case R.id.fragment_ananlysis_week_text: //周
                mWeek_text.setBackground(drawableSrc1);
                mWeek_text.setTextColor(getResources().getColor(R.color.orange));
                mMonth_text.setBackground(drawableBack);
                mMonth_text.setTextColor(getResources().getColor(R.color.contentTineColor));
                mAll_text.setBackground(drawableBack);
                mAll_text.setTextColor(getResources().getColor(R.color.contentTineColor));
                periodTag = String.valueOf(mWeek_text.getTag());
                touchTags();
                break;
        }
    }


    //根据当前标签加载对应数据
    public void touchTags() {
        // At most one of these nine checks can match a tag pair. With any other pair, nothing is
        // requested and the chart stays as it is.
        if (measureTag.equals("200") && periodTag.equals("203")) {
            getStepsByWeek();
        }
        if (measureTag.equals("200") && periodTag.equals("204")) {
            getStepsByMonths();
        }
        if (measureTag.equals("200") && periodTag.equals("205")) {
            getStepsByYears();
        }

        if (measureTag.equals("201") && periodTag.equals("203")) {
            getKaluliByWeek();
        }
        if (measureTag.equals("201") && periodTag.equals("204")) {
            getKaluliByMonths();
        }
        if (measureTag.equals("201") && periodTag.equals("205")) {
            getKaluliByYears();
        }

        if (measureTag.equals("202") && periodTag.equals("203")) {
            getKilmsByWeeks();
        }
        if (measureTag.equals("202") && periodTag.equals("204")) {
            getKilmsByMonths();
        }
        if (measureTag.equals("202") && periodTag.equals("205")) {
            getKilmsByYears();
        }

    }

    //某年某月的天数
    public static int getDaysByYearMonth(int year, int month) {

        // month is 1-based here and is converted to Calendar's 0-based MONTH below.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);
        // roll changes only the day field and wraps inside the month, so day 1 rolled back by one
        // gives the month's last day: 29 for a February in a leap year.
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    //图表里面的点击事件
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {
        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, final SubcolumnValue subcolumnValue) {  //改变颜色
            // The highlight reverts after 250 ms, on the UI thread, and the chart is redrawn.
            subcolumnValue.setColor(Color.parseColor("#ffff06"));  //变颜色
            // The label keeps the value truncated to an integer, for example 8599.96 shows as
            // 8599, and it stays after the colour reverts.
            subcolumnValue.setLabel(String.valueOf((int) subcolumnValue.getValue())); //显示值
            columnChart.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subcolumnValue.setColor(Color.parseColor("#ffa800"));  //变颜色
                    columnChart.invalidate();
                }
            }, 250);
        }

        @Override
        public void onValueDeselected() {

        }
    }

}
