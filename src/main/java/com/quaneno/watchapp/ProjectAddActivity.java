/*
 * Creates a goal: the text field supplies its name, and one of seven radio buttons picks a count
 * from 1 to 7, which the shared click handler stores in freq. The add button reads the name and
 * calls setaddGoal. setaddGoal refuses an empty name or unchosen count, otherwise posts the
 * account, name, count and today's midnight in seconds, and closes the screen when errcode is 0.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectAddActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout project_add_backll;
    private EditText project_add_edt;
    private Button project_add_btn;
    /**
     * Empty until a radio button is clicked; setaddGoal refuses to send while it stays empty.
     */
    String freq = "";
    int i;
    /**
     * The order matches the counts 1 to 7 assigned in onClick.
     */
    private int[] ids = {R.id.yi, R.id.er, R.id.three, R.id.four, R.id.five, R.id.six, R.id.sev};
    private RadioButton[] radioButtons = new RadioButton[7];
    String goal_name,user_account;
    long zoneTime;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projiect_add_layout);
        user_account= SharedPreferenceUtil.getStringValue(ProjectAddActivity.this, SharedPreferenceUtil.USERNAME,"");
        // Appends a zero time of day to the current date, giving the start of today in seconds.
        // This is computed once, so a screen left open past midnight still sends the earlier day.
        zoneTime =Integer.parseInt(DateUtils.getStringToSeconds(DateUtils.getCurrentDate()+"0时0分0秒"));
        init();
    }

    private void init() {
        project_add_backll = (LinearLayout) findViewById(R.id.project_add_backll);
        project_add_edt = (EditText) findViewById(R.id.project_add_edt);
        project_add_btn = (Button) findViewById(R.id.project_add_btn);
        // Every radio button shares this activity's onClick, which maps its id to freq.
        for (i = 0; i < 7; i++) {
            radioButtons[i] = (RadioButton) findViewById(ids[i]);
            radioButtons[i].setOnClickListener(this);
        }
        project_add_backll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        project_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goal_name=  project_add_edt.getText().toString();
                Log.e("sss===",goal_name);
                setaddGoal();
            }
        });

    }




    @Override
    public void onClick(View view) {
        // Other view ids fall through without changing freq.
        switch (view.getId()) {
            case R.id.yi:
                freq="1";
                break;
            case R.id.er:
                freq="2";
                break;
            case R.id.three:
                freq="3";
                break;
            case R.id.four:
                freq="4";
                break;
            case R.id.five:
                freq="5";
                break;
            case R.id.six:
                freq="6";
                break;
            case R.id.sev:
                freq="7";
                break;

        }
    }

    //添加目标
    public void setaddGoal() {
        JSONObject obj = new JSONObject();
        try {
        // Validation runs before anything is put, and the early return skips the request.
        if (goal_name.equals("")||freq.equals("")){
                XToast.show("请输入目标名称及打卡次数");
                return;
            }else {
            obj.put("user_account", user_account);
            obj.put("goal_name", goal_name);
            obj.put("freq", freq);
            obj.put("date",zoneTime);
            Log.e("obj===",""+obj);
        }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The signature, an MD5 of the account plus UrlConfig.sign, is appended to the endpoint
        // URL.
        XHttpClient.apiPost(UrlConfig.addGoals + UrlConfig.md5(user_account + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseBody====", ""+responseBody);
                try {
                    JSONObject js = new JSONObject(responseBody);
                    // optInt returns 0 for a missing errcode, so such a response also closes the
                    // screen.
                    int errcode = js.optInt("errcode");
                    if (errcode == 0) {
                        finish();
                    } else {
                        XToast.show("添加失败!");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
}
