/*
 * Lets the user set a step goal and send it to the server. onCreate reads the stored user name
 * before init wires the views, because the save handler needs it for both the body and the signed
 * URL. Save builds a JSON body holding the account, the current date in seconds and a nested goals
 * object, then posts it with XHttpClient.apiPost. The screen closes only when the response errcode
 * is "0".
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.DateUtils;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_TargetActivity extends AppCompatActivity{


    private Button add_target_back_btn; /*返回按钮*/
    EditText stepsText;     /*添加目标*/
    Button addTargetBtn;    /*保存*/
    /**
     * Holds the empty string when no user name is stored, and the request is still sent with that
     * value.
     */
    String user_account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_target);
         //获取用户名
        user_account = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.USERNAME,"");
        init();
    }

    private void init() {

        /*返回键*/
        add_target_back_btn = (Button) findViewById(R.id.add_target_back_btn);
        add_target_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        stepsText = (EditText) findViewById(R.id.addTarget_steps_edittext);
        addTargetBtn = (Button) findViewById(R.id.addtarget_save_btn);
        addTargetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected. Any other text is sent exactly as typed, with
                // no numeric check.
                if (stepsText.getText().length() == 0){
                    XToast.show("目标不能为空！");
                }else {
                    String date = DateUtils.getCurrentDate(); //当前时间
                    // The stamp is divided by 1000 with integer division and sent as text. For
                    // example, 1500000000999 becomes "1500000000".
                    String date1 = String.valueOf(DateUtils.getStringToStampDate(date) / 1000); //将时间戳转换成秒

                    JSONObject OBJ = new JSONObject();
                    try {
                        // The steps text goes under the key meter in an inner object, and that
                        // object becomes the goals field of the outer body.
                        OBJ.put("meter",stepsText.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final JSONObject obj = new JSONObject();

                    try {
                        obj.put("user_account",user_account);
                        obj.put("date",date1);
                        obj.put("goals",OBJ);
                        Log.e("","OBJ>>>>>>"+obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The URL is setGoals followed by the MD5 of the account joined with
                    // UrlConfig.sign, so the signature differs for each user.
                    XHttpClient.apiPost(UrlConfig.setGoals + UrlConfig.md5(user_account+UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            Log.e("添加目标",""+responseBody);
                            try {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                String errcode = jsonObject.optString("errcode");
                                // Any errcode other than "0" is shown as the goal already
                                // existing, and the screen stays open. A response that is not JSON
                                // is only printed, with no toast.
                                if (errcode.equals("0")){
                                    XToast.show("目标添加成功！");
                                    finish();
                                }else {
                                    XToast.show("目标已添加！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            // HTTP or transport failures show a failure toast and leave the screen
                            // open, so the user can press save again.
                            XToast.show("目标添加失败！");
                        }
                    });
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press closes the screen. Key repeats are not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }
}
