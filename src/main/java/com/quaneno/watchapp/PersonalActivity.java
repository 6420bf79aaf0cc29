/*
 * Shows the user's profile screen. onCreate reads the stored name, height and weight, and when a
 * name is stored it fetches the profile and the step records and fills the BMI, step, calorie,
 * distance and time views from them. setUI wires the navigation rows, the weight dialog whose save
 * sends the new weight to the server, and the logout button that clears the stored credentials.
 * The username field is shared by the click handlers and request methods and is reread in
 * onResume. ShareSDK runs from onCreate to onDestroy, and its callbacks post messages that
 * handleMessage receives through UIHandler.
 */
package com.quaneno.watchapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.Utils.widget.Dialog.CustomDialogW;
import com.quaneno.watchapp.Utils.widget.Dialog.ShareDialog;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so ShareSDK can report share results, and Handler.Callback so
 * the messages those callbacks post through UIHandler arrive in handleMessage.
 */
public class PersonalActivity extends AppCompatActivity implements PlatformActionListener, Handler.Callback {
    ImageView headImageView;
    TextView nickName, phone;
    LinearLayout share_Linear;
    TextView bmi;
    TextView total;
    Button back;
    TextView cacul;
    TextView km, hour;
    Button loginout;
    RelativeLayout loginin;
    /**
     * Read from preferences once in onCreate and used by getSteps; 0 when nothing is stored.
     * setDataFromNet writes newer values to preferences but not to these fields, so getSteps uses
     * the values as they stood when onCreate ran.
     */
    float user_weight, user_height;
    private String text = "JCS运动";
    private String imageurl = "http://h.hiphotos.baidu.com/image/pic/item/ac4bd11373f082028dc9b2a749fbfbedaa641bca.jpg";
    private String title = "拍拍搜";
    private String url = "www.baidu.com";
    /**
     * An empty string means no one is signed in, which onCreate, getSteps, save_weight and the
     * login row check before acting.
     */
    String username;
    String paw;
    ShareDialog dialog;
    Button personal_changeweight_btn;
    TextView personal_settarget_textview;
    TextView personal_weight_textview;
    LinearLayout wechatOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal);
        user_height = SharedPreferenceUtil.getfloatValue(this, SharedPreferenceUtil.USERHEIGHT, 0);
        user_weight = SharedPreferenceUtil.getfloatValue(this, SharedPreferenceUtil.USERWEIGHT, 0);
//返回键
        LinearLayout backlin = (LinearLayout) findViewById(R.id.personal_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headImageView = (ImageView) findViewById(R.id.personal_circlePic_imageview);
        nickName = (TextView) findViewById(R.id.personal_username_textview);
        phone = (TextView) findViewById(R.id.personal_telephone_textview);
        bmi = (TextView) findViewById(R.id.personal_BMI_textview);
        total = (TextView) findViewById(R.id.personal_total_textview);
        cacul = (TextView) findViewById(R.id.personal_kcal_textview);
        km = (TextView) findViewById(R.id.personal_kilo_textview);
        hour = (TextView) findViewById(R.id.personal_hour_textview);
        // Saved at login and cleared by the logout button; an empty name selects the signed-out
        // branch below.
        username = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.USERNAME, "");
        paw = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.PASSWORD, "");
        Log.e("用户名", "" + username);
        if (!"".equals(username)) {
            setDataFromNet(username);
            // The end of the step query is the current time in seconds, and the start is a fixed
            // timestamp, so the totals cover every record from that point until now.
            long nowTime = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
            getSteps(1467302400, nowTime);
            initHeaderView(username);
        } else {
            // Signed out: a placeholder avatar, and a sign-in prompt in the nickname view instead
            // of a name.
            headImageView.setImageDrawable(getResources().getDrawable(R.drawable.userhoulder));
            nickName.setText("登录/注册");
            nickName.setTextSize(16);
        }
        // Started here and stopped in onDestroy, so the share callbacks below only fire while this
        // screen exists.
        ShareSDK.initSDK(this);
        setUI();

    }

    public void initHeaderView(String username) {
        // Keeps the first three and last three characters with five asterisks between, e.g.
        // "abcdefghijk" becomes "abc*****ijk". The name must have at least three characters or
        // substring throws.
        String s = username.substring(0, 3) + "*****" + username.substring(username.length() - 3, username.length());
        phone.setText(s);
    }

    public void setDataFromNet(String username) {
        // The request is signed with an MD5 of the name plus UrlConfig.sign, the same scheme
        // getSteps and save_weight use.
        XHttpClient.get(UrlConfig.getUserInfo + username + "&sign=" + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {

                    // Fields are read with optString, which returns an empty string for a missing
                    // key; Float.parseFloat then throws NumberFormatException, caught below, so
                    // nothing after the failing parse is stored or shown.
                    JSONObject user_info = new JSONObject(responseBody).getJSONObject("user_info");

                    String nickName1 = user_info.optString("nickname");
                    String headImageUrl = user_info.optString("headimgurl");
                    String height = user_info.optString("height");
                    String weight = user_info.optString("weight");
                    SharedPreferenceUtil.setfloatValue(PersonalActivity.this, SharedPreferenceUtil.USERWEIGHT, Float.parseFloat(weight));
                    SharedPreferenceUtil.setfloatValue(PersonalActivity.this, SharedPreferenceUtil.USERHEIGHT, Float.parseFloat(height));
                    ImageLoader.getInstance().displayImage(headImageUrl, headImageView);
                    nickName.setText(nickName1);
                    double weight1 = Double.parseDouble(weight);
                    // BMI is weight divided by the square of height in metres, e.g. 70 and 175
                    // give 70 / 1.75² ≈ 22.857. The value is shown unrounded.
                    double BMI1 = (weight1 / Math.pow(Double.parseDouble(height) / 100.00, 2.00));

                    Log.e("FLOAT1", "" + BMI1);
                    bmi.setText("BMI  " + BMI1);
                    personal_weight_textview.setText(weight);
                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (NumberFormatException e) {

                    e.printStackTrace();
                }
            }
        });
    }

    public void setUI() {

        loginin = (RelativeLayout) findViewById(R.id.personal_loginin_relativelayout);
        loginin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed in opens the online screen. Otherwise the login screen opens and this one
                // finishes, so going back from login does not land on the signed-out profile.
                if (!"".equals(username)) {
                    Intent intent1 = new Intent(PersonalActivity.this, OnLineActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent = new Intent(PersonalActivity.this, NewLoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        back = (Button) findViewById(R.id.personal_top_bar_right);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        personal_weight_textview = (TextView) findViewById(R.id.personal_weight_textview);
        personal_changeweight_btn = (Button) findViewById(R.id.personal_changeweight_button);
        personal_changeweight_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the value through two listeners: the event listener only
                // updates the weight view, while the save listener sends the value to the server
                // through save_weight.
                CustomDialogW dialog = new CustomDialogW(PersonalActivity.this,
                        new CustomDialogW.ICustomDialogEventListener() {

                            @Override
                            public void customDialogEvent(String id) {
                                personal_weight_textview.setText(id);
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
        personal_settarget_textview = (TextView) findViewById(R.id.personal_settarget_textview);
        personal_settarget_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, Add_TargetActivity.class);
                startActivity(intent);
            }
        });
        wechatOrder = (LinearLayout) findViewById(R.id.personal_wechatorder_lin);
        wechatOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, WeChatOrderActivity.class);
                startActivity(intent);
            }
        });
        share_Linear = (LinearLayout) findViewById(R.id.share_linear);
        share_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PersonalActivity.this, ErWeiActivity.class);
                startActivity(intent);

            }
        });
        loginout = (Button) findViewById(R.id.personal_loginout_button);
        loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, NewLoginActivity.class);
                // Setting name and password to empty strings is what the empty-name checks in this
                // class treat as signed out.
                SharedPreferenceUtil.setStringValue(PersonalActivity.this, SharedPreferenceUtil.USERNAME, "");
                SharedPreferenceUtil.setStringValue(PersonalActivity.this, SharedPreferenceUtil.PASSWORD, "");
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * Fetches step records between two times in seconds, sums their counts into s and derives the
     * distance, calorie and time figures from that total. Does nothing when no one is signed in.
     */
    public void getSteps(long startTime, long endTime) {
        if (!username.equals("")) {
            XHttpClient.get(UrlConfig.getSteps + "user_account=" + username + "&starttime=" + startTime + "&endtime=" + endTime + "&sign=" + UrlConfig.md5(username + UrlConfig.sign), new XHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("responseBody", "" + responseBody);
                    try {
                        JSONObject obj = new JSONObject(responseBody);
                        JSONArray Steps = obj.getJSONArray("steps");
                        int s = 0;
                        // An empty steps array leaves s at 0, so every figure below comes out as
                        // 0.
                        for (int i = 0; i < Steps.length(); i++) {
                            JSONObject step = Steps.getJSONObject(i);

                            int count = step.getInt("count");
                            s = s + count;
                        }
                        // Distance from the step total and stored height: s * 86 * height / 17000
                        // / 1000. For example, 10000 steps at height 175 give 150500000 / 17000 /
                        // 1000 ≈ 8.85, shown as "8.85".
                        float dic = (s * 86 * user_height) / 17000 / 1000;
                        String dis = String.format("%.2f", dic);
                        // The same distance truncated to an int; it is only logged.
                        String totalRunDistance = String.valueOf((int) ((s * 86 * user_height) / 17000 / 1000));
                        // Displayed calorie figure. The product is cast to int before the integer
                        // division, e.g. 10000 steps at weight 70 give 52500000 / 79200 = 662.
                        String totalRunKiloCalorie = String.valueOf((int) (s * user_weight * 75) / 79200);
                        // Computed the same way with other factors (10000 steps at 70 give 343),
                        // but it is only logged.
                        String totalWalkKiloCalorie = String.valueOf((int) (s * user_weight * 30) / 61200);
                        // Divides s by 3600 and 60 as a count of seconds and joins them as
                        // hours.minutes with two-digit minutes. For example, 10000 gives 2 hours
                        // and 46 minutes, shown as "2.46".
                        int hours = s / 3600;
                        int minutes = (s - hours * 3600) / 60;
                        String time = hours + "." + (minutes < 10 ? "0" + minutes : minutes);
                        Log.e("总步数", "" + s);
                        Log.e("总距离", "" + totalRunDistance);
                        Log.e("跑步的大卡", "" + totalRunKiloCalorie);
                        Log.e("走路的大卡", "" + totalWalkKiloCalorie);

                        total.setText(String.valueOf(s));
                        cacul.setText(totalRunKiloCalorie);

                        hour.setText(time);
                        km.setText(dis);


                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }


                }
            });
        }
    }

    /**
     * Posts {user_account, user_info: {weight}} to the save endpoint, and a toast reports whether
     * the server accepted it. With no signed-in name, only a toast is shown.
     */
    private void save_weight(String id) {
        if ("".equals(username)) {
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
                JSON1.put("user_account", username);
                JSON1.put("user_info", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            XHttpClient.apiPost(UrlConfig.saveUserInfo + UrlConfig.md5(username + UrlConfig.sign), JSON1.toString(), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Log.e("体重responseBody", "" + responseBody);
                    try {
                        JSONObject js = new JSONObject(responseBody);
                        // A missing errcode reads as an empty string and shows the failure toast.
                        if (js.optString("errcode").equals("0")) {
                            XToast.show("数据提交成功！");

                        } else {
                            XToast.show("数据提交失败！");
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null) {

            dialog.dismiss();
        }
        // Reread on each resume, so a login or logout made in another screen changes what the
        // click handlers and save_weight see. The views filled in onCreate are not refreshed.
        username = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.USERNAME, "");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // onCancel posts what = 0, and onComplete posts arg1 = 1 with the action and platform,
        // both to handleMessage through UIHandler.
        Message msg = new Message();
        msg.what = 0;

        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;

        msg.arg2 = action;

        msg.obj = plat;

        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    /**
     * Receives the messages from onCancel and onComplete, reads none of their fields and returns
     * false.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
