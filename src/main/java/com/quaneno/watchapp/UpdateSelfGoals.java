/*
 * Lets the user rename or delete one self-set goal and change its weekly check-in count. The goal
 * name, id and count arrive as intent extras and are read before the views are built, so the text
 * box and the checked radio button can be prefilled. The seven radio buttons write the chosen
 * count into the shared freq field. The save button sends that count with the edited name in a
 * signed JSON post. The delete row asks for confirmation, then sends a signed GET and closes the
 * screen.
 */
package com.quaneno.watchapp;

import android.content.Intent;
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
import com.quaneno.watchapp.Utils.widget.Dialog.DialogDelet;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSelfGoals extends AppCompatActivity implements View.OnClickListener{
    private EditText project_update_edt;
    private LinearLayout project_update_backll;
    private Button project_update_btn;
    /**
     * Goal fields taken from the intent; freq holds the chosen count as a digit string and is
     * overwritten by each radio click.
     */
    String goal_name ,id ,username,freq="";
    LinearLayout delet_seltGoals;
    /**
     * View ids in the same order as the counts one to seven, so radioButtons[i] stands for a count
     * of i+1.
     */
    private int ids[] = { R.id.yi, R.id.er, R.id.three,
            R.id.four, R.id.five, R.id.six,R.id.sev};
    private RadioButton[] radioButtons = new RadioButton[7];
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updategoals_layout);
        // The stored account name is needed by both requests, in the body or query and in the md5
        // signature.
        username = SharedPreferenceUtil.getStringValue(this,SharedPreferenceUtil.USERNAME,"");
        // getdata must run before init, because init copies goal_name into the text box and uses
        // freq to pick the checked button.
        getdata();
        init();
    }

    private void init() {
        project_update_backll = (LinearLayout) findViewById(R.id.project_update_backll);
        project_update_edt = (EditText) findViewById(R.id.project_update_edt);
        project_update_edt.setText(goal_name);
        project_update_btn = (Button) findViewById(R.id.project_update_btn);
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = (RadioButton) findViewById(ids[i]);
            radioButtons[i].setOnClickListener(this);
        }
        // freq must be a digit from 1 to 7 because it picks radioButtons[freq-1]; for example "3"
        // checks the third button.
        radioButtons[Integer.parseInt(freq)-1].setChecked(true);
        project_update_backll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        project_update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read from the text box only at save time, so what is typed after
                // opening is what gets sent.
                goal_name = project_update_edt.getText().toString();
                Log.e("sss===",goal_name);
                updateSelfGoals(goal_name,id);
            }
        });
        delet_seltGoals = (LinearLayout) findViewById(R.id.delet_seltGoals);
        delet_seltGoals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDelet dialogDelet = new DialogDelet(UpdateSelfGoals.this, new DialogDelet.ICustomSaveEventListener() {
                    @Override
                    public void customSaveEvent() {
                        // The delete request is started and the screen closes at once, so its
                        // reply arrives after finish and can only report failure by toast.
                        delSelfGoals(id);
                        finish();
                    }
                },R.style.Dialog);
                dialogDelet.show();
            }
        });
    }

    private void getdata() {
        Intent intent = getIntent();
        goal_name = intent.getStringExtra("goal_name");
        id = intent.getStringExtra("id");
        freq = intent.getStringExtra("freq") ;
        Log.e("freq===",freq);
    }

    @Override
    public void onClick(View view) {
        // Each button sets freq to its position; a click on any other view leaves freq unchanged.
        switch (view.getId()){
            case R.id.yi: //一
                freq = "1";
                break;
            case R.id.er: //二
                freq = "2";
                break;
            case R.id.three: //三
                freq = "3";
                break;
            case R.id.four: //四
                freq = "4";
                break;
            case R.id.five: //五
                freq = "5";
                break;
            case R.id.six: //六
                freq = "6";
                break;
            case R.id.sev: //天
                freq = "7";
                break;
        }
    }
    //修改目标
    private void updateSelfGoals(final String goal_name, final String id) {
        JSONObject obj = new JSONObject();
        try {
            // An empty name or an id of "0" stops here with a toast, and no request is sent.
            if (goal_name.equals("") || id.equals("0")){
                XToast.show("请输入目标名称及打卡次数");
                return;
            }else {
                obj.put("user_account", username);
                obj.put("goal_name", goal_name);
                obj.put("id", id);
                obj.put("freq", freq);
                Log.e("obj===", obj + "");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The endpoint URL is completed with the md5 of account name plus the shared sign value;
        // the body carries account, name, id and freq.
        XHttpClient.apiPost(UrlConfig.updateSelfGoals+UrlConfig.md5(username+UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseBody====", responseBody + "");
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    int errcode = obj.optInt("errcode");
                    // Only errcode 0 closes the screen; optInt also yields 0 when the key is
                    // absent.
                    if (errcode==0){
                        finish();
                    }else {
                        XToast.show("添加失败!");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
    //删除目标
    private void delSelfGoals(final String id) {
        // The account name is appended straight after the base URL, followed by id and the md5
        // signature as query parameters.
        XHttpClient.get(UrlConfig.delSelfGoals+username+"&id="+id+"&sign="+UrlConfig.md5(username+UrlConfig.sign), new XHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.e("responseBody===", responseBody + "");
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    String errcode = obj.optString("errcode");
                    Log.e("errcode", errcode + "");
                    // errcode is compared as a string, so any value other than "0", including an
                    // absent key read as an empty string, counts as failure.
                    if (!errcode.equals("0")){
                        XToast.show("删除失败!");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    XToast.show("删除失败!");
                }
            }
        });
    }
}
