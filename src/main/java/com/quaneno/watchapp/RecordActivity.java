/*
 * Lets a signed-in user enter a walking record by hand (step count, type, start date and time, and
 * duration in minutes) and posts it to the step-update endpoint. Each row in the layout opens a
 * dialog whose callback writes both the shown text and, for steps and duration, a backing field;
 * the save button reads these back, turns the start text into epoch seconds and derives the end
 * from the duration. The account name is read from shared preferences on create and again on every
 * resume, and writeDataByUser sends nothing while it is empty.
 */
package com.quaneno.watchapp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.widget.Dialog.Dialog_Stepss;
import com.quaneno.watchapp.Utils.widget.Dialog.Dialog_Time;
import com.quaneno.watchapp.Utils.widget.Dialog.Dialog_Type_Stepss;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;
import com.quaneno.watchapp.UtilsManager.datepicker.DatePicker;
import com.quaneno.watchapp.UtilsManager.datepicker.TimePicker;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动录入运动记录Activity
 */
public class RecordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button record_back_btn;
    private Button record_save_btn;


    TextView stepss;
    TextView heat;
    TextView time_record;
    TextView type;
    TextView time_end;
    RelativeLayout type_step;
    String user_account;
    /**
     * Body weight from preferences, 0 when none is stored; the step dialog fills the heat text
     * only when it is non-zero.
     */
    float user_weight;

    /**
     * Stays empty, so the start-time text begins blank and saving is refused until a date is
     * confirmed in the picker.
     */
    private String initStartDateTime = ""; //初始化开始时间

    RelativeLayout stepss_rl;
    RelativeLayout heat_rl;
    RelativeLayout time_rl;
    RelativeLayout datepicker_rl, text_rl;
    TextView text_show;

    /**
     * Last accepted step count; it is 0 until the step dialog accepts a value, and save refuses 0.
     */
    long stepx = 0;
    /**
     * Set only by the duration dialog, which accepts 1 to 1439; while it is still 0, saving is
     * blocked.
     */
    long times = 0;// 时间段时间(分钟)
    long nowTime;


    private DatePicker dp_test;
    private TimePicker tp_test;
    private TextView tv_cancel;
    private Button tv_ok;

    /**
     * Days are packed as year*10000 + month*100 + day, so comparing the ints orders calendar days;
     * the select fields follow the pickers and the current fields hold the reference moment.
     */
    private int selectDay;
    private int currentDay;
    private int selectMinute;
    private int currentMinute;
    private int selectHour;
    private int currentHour;

    /**
     * Created once in onCreate and never refreshed, so the "now" used by the future-time check is
     * the moment the activity was created.
     */
    private Calendar calendar;
    private String selectDate;
    private String selectTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);
        calendar = Calendar.getInstance();
        // An empty string means no one is logged in; writeDataByUser checks for it.
        user_account = SharedPreferenceUtil.getStringValue(RecordActivity.this, SharedPreferenceUtil.USERNAME, "");
        user_weight = SharedPreferenceUtil.getfloatValue(RecordActivity.this, SharedPreferenceUtil.USERWEIGHT, 0);
        nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
        LinearLayout backlin = (LinearLayout) findViewById(R.id.record_backlin);


        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //退出按钮的点击事件
        record_back_btn = (Button) findViewById(R.id.record_back_btn);
        // Unlike the back row above, this button also sets the shared MainActivity.isOpen flag
        // before closing.
        record_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.isOpen = true;
                finish();
            }
        });

        //增加按钮的点击事件
        record_save_btn = (Button) findViewById(R.id.record_save_btn);
        record_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start text is parsed to milliseconds and divided down to epoch seconds; the
                // end adds the duration in seconds, so 30 minutes adds 1800.
                String startTime = String.valueOf(DateUtils.getStringToStampDateTime(time_record.getText().toString()) / 1000 );
                String endTime = String.valueOf(DateUtils.getStringToStampDateTime(time_record.getText().toString()) / 1000 + times * 60 );
                Log.e("时间", "" + startTime);

                // Both stamps are built before validation runs; a type still showing the 未选择
                // placeholder or an empty start text blocks the post.
                if (type.getText().toString().equals("未选择") || time_record.getText().toString().equals("")) {
                    XToast.show("输入不能为空！");
                }

                else if (times == 0 || stepx == 0) {
                    XToast.show("输入不能为空！");
                } else {
                    writeDataByUser(startTime, endTime, stepx);

                }

            }
        });
        initUI();

    }

    public void initUI() {
        // The activity handles these row clicks itself in onClick, switching on the view id.
        stepss_rl = (RelativeLayout) findViewById(R.id.stepss_rl);
        stepss_rl.setOnClickListener(this);

        heat_rl = (RelativeLayout) findViewById(R.id.heat_rl);
        heat_rl.setOnClickListener(this);

        type_step = (RelativeLayout) findViewById(R.id.type_step);
        type_step.setOnClickListener(this);


        datepicker_rl = (RelativeLayout) findViewById(R.id.datepicker_rl);
        datepicker_rl.setOnClickListener(this);

        time_rl = (RelativeLayout) findViewById(R.id.time_rl);
        time_rl.setOnClickListener(this);

        stepss = (TextView) findViewById(R.id.stepss);
        heat = (TextView) findViewById(R.id.heat);
        type = (TextView) findViewById(R.id.type);

        time_record = (TextView) findViewById(R.id.time_record);
        time_end = (TextView) findViewById(R.id.time_end);

        time_record.setText(initStartDateTime);//初始化开始时间

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.stepss_rl:
                //步数
                Dialog_Stepss dialog = new Dialog_Stepss(this,
                        new Dialog_Stepss.ICustomDialogEventListener() {
                            public void customDialogEvent(String id) {
                                long s = Long.parseLong(id);

                                //判断步数是否在0到1000000之间
                                if (s >= 0 && s <= 1000000) {
                                    stepss.setText(id + "步");
                                    stepx = s;
                                    if (user_weight != 0) {
                                        // Calories are steps × weight × 75 / 61200, so 10000 steps
                                        // at weight 60 gives about 735.3; the float is shown as
                                        // text with a J suffix.
                                        String totalWalkKiloCalorie = String.valueOf((s * user_weight * 75) / 61200.0f);
                                        heat.setText(totalWalkKiloCalorie + "J");//设置卡路里
                                    }

                                } else {
                                    XToast.show("请输入正确的数值！");
                                }


                            }
                        }, R.style.Dialog);/* 设置style */
                dialog.show();
                break;

            case R.id.type_step:
                //类型
                Dialog_Type_Stepss dialog_type_stepss = new Dialog_Type_Stepss(this,
                        new Dialog_Type_Stepss.ICustomDialogEventListener() {
                            public void customDialogEvent(String id) {

                                // The label returned by the type dialog replaces the 未选择
                                // placeholder that save checks for.
                                type.setText(id);

                            }
                        }, R.style.Dialog);/* 设置style */
                dialog_type_stepss.show();
                break;

            case R.id.datepicker_rl:
                //时间
                View view1 = View.inflate(this, R.layout.datepicker_layout, null);

                // Each opening resets the selection to the stored calendar moment, so an earlier
                // pick that was cancelled is discarded.
                selectDate = calendar.get(Calendar.YEAR)
                        + "年" + (calendar.get(Calendar.MONTH) + 1)
                        + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";

                // Calendar.MONTH is zero-based, hence the +1 before packing and before display.
                selectDay = currentDay = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                selectMinute = currentMinute = calendar.get(Calendar.MINUTE);
                selectHour = currentHour = calendar.get(Calendar.HOUR_OF_DAY);

                // Minutes are zero-padded to two digits (9:05), but the hour is not padded.
                selectTime = currentHour + ":"
                        + (currentMinute < 10 ? "0" + currentMinute : currentMinute)
                        + "";

                dp_test = (DatePicker) view1.findViewById(R.id.dp_test);
                tp_test = (TimePicker) view1.findViewById(R.id.tp_test);
                tv_ok = (Button) view1.findViewById(R.id.tv_ok);
                tv_cancel = (TextView) view1.findViewById(R.id.tv_cancel);
                // These listeners update the select fields as the wheels move; if neither picker
                // is touched, OK uses the values set just above.
                dp_test.setOnChangeListener(dp_onchangelistener);
                tp_test.setOnChangeListener(tp_onchangelistener);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setView(view1);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                tv_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A later day is rejected, and so is the same day with a later hour, or
                        // the same hour with a later minute; any earlier day accepts any time.
                        // Accepted text joins the date and the H:mm time, and save later parses
                        // it.
                        if (selectDay >= currentDay) {
                            if (selectDay > currentDay || selectHour > currentHour) {
                                Toast.makeText(RecordActivity.this.getApplicationContext(), "不能选择未来的时间\n  请重新选择", Toast.LENGTH_LONG).show();
                            } else if (selectHour == currentHour) {
                                if (selectMinute > currentMinute) {
                                    Toast.makeText(RecordActivity.this.getApplicationContext(), "不能选择未来的时间\n 请重新选择", Toast.LENGTH_LONG).show();
                                } else {
                                    time_record.setText(selectDate + selectTime);
                                    alertDialog.dismiss();
                                }
                            } else {
                                time_record.setText(selectDate + selectTime);
                                alertDialog.dismiss();
                            }
                        } else {
                            time_record.setText(selectDate + selectTime);
                            alertDialog.dismiss();
                        }
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });


                break;

            case R.id.time_rl:
                //时间段
                Dialog_Time dialog_time = new Dialog_Time(this,
                        new Dialog_Time.ICustomDialogEventListener() {
                            public void customDialogEvent(String id) {
                                long ss = Long.parseLong(id);
                                // Accepts 1 to 1439 minutes, just under a full day; both 0 and
                                // 1440 are refused.
                                if (ss > 0 && ss < 24 * 60) {
                                    time_end.setText(id + "分钟");
                                    times = ss;
                                } else {
                                    XToast.show("请输入小于24小时的时间长度！");
                                }

                            }
                        }, R.style.Dialog);/* 设置style */
                dialog_time.show();

                break;

        }

    }


    /**
     * 录入步数
     *
     * @param starttime 运动开始时间
     * @param endtime   运动结束时间
     * @param steps     运动步数
     */
    public void writeDataByUser(String starttime, String endtime, long steps) {
        // Without a stored account nothing is sent; the user only gets a prompt to log in.
        if (user_account.equals("")) {
            XToast.show("您还没有登录，请先登录！");
        } else {

            // The body has the shape {user_account, steps:[{starttime, endtime, count, type}]}
            // with one entry per call, and type 0 marks a hand-entered record.
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();

            try {
                obj.put("starttime", starttime);
                obj.put("endtime", endtime);
                obj.put("count", steps);
                obj.put("type", 0);// 0 用户录入
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject objs = new JSONObject();

            try {
                objs.put("user_account", user_account);
                objs.put("steps", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The endpoint path gets an MD5 of the account plus UrlConfig.sign appended, so a
            // change to either one changes the URL.
            XHttpClient.apiPost(UrlConfig.updateSteps + UrlConfig.md5(user_account + UrlConfig.sign), objs.toString(), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("同步数据", "" + responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        final String errcode = jsonObject.optString("errcode");
                        // errcode 0 closes the page. 4007 is kept out of the generic failure toast
                        // so it shows only its own repeat-entry message. Any other code shows a
                        // failure and leaves the page open.
                        if (errcode.equals("0")) {
                            XToast.show(RecordActivity.this, "录入成功！");
                            RecordActivity.this.finish();
                        } else if (!errcode.equals("4007")) {
                            XToast.show(RecordActivity.this, "录入失败！");
                        }

                        if (errcode.equals("4007")) {
                            XToast.show("不能重复录入哦！");
                        }

                    } catch (JSONException e) {
                        // A body that cannot be parsed is only logged, so the user sees no toast
                        // and the page stays open.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again here, so logging in on another screen and returning lets saving go through.
        user_account = SharedPreferenceUtil.getStringValue(RecordActivity.this, SharedPreferenceUtil.USERNAME, "");


    }


    DatePicker.OnChangeListener dp_onchangelistener = new DatePicker.OnChangeListener() {

        @Override
        public void onChange(int year, int month, int day, int day_of_week) {
            // Packs the picked date the same way as currentDay; the month is used as delivered,
            // without the +1 applied to Calendar values.
            selectDay = year * 10000 + month * 100 + day;
            selectDate = year + "年" + month + "月" + day + "日";
        }
    };

    TimePicker.OnChangeListener tp_onchangelistener = new TimePicker.OnChangeListener() {
        @Override
        public void onChange(int hour, int minute) {
            // Keeps the shown time in step with the hour and minute used by the future-time check.
            selectTime = hour + ":" + ((minute < 10) ? "0" + minute : minute);
            selectHour = hour;
            selectMinute = minute;
        }
    };

    //点击返回键结束录入页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean press = false;
        // Only the first back-key event closes the page and is reported as handled; repeats and
        // all other keys return false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (MainActivity.isOpen) {
                MainActivity.isOpen = true;
            }
            finish();
            press = true;
        }
        return press;
    }
}
