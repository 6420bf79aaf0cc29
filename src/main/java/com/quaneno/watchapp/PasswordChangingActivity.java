/*
 * Changes the signed-in user's password. setUI fills the account field from shared preferences,
 * binds the three password fields and wires navigation: the back row and the back button close the
 * screen, and the forgot-password text opens ForgetPasswordActivity and closes this one. The
 * confirm button checks the new password locally, then posts the account with the old and new
 * passwords and reports the server's errcode in a toast. The screen stays open after a success.
 */
package com.quaneno.watchapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;
import com.quaneno.watchapp.UtilsManager.XToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangingActivity extends AppCompatActivity {
    Button back;
    Button confirmBtn;
    TextView forgetPass;
    TextView loginin;

    EditText useraccount;
    EditText oldpaw;
    EditText paw;
    EditText confPaw;
    String old_Paw;
    String user_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_changing);
        setUI();
    }

    public void setUI() {
        LinearLayout backlin = (LinearLayout) findViewById(R.id.password_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        forgetPass = (TextView) findViewById(R.id.changepasw_forgetpsw_textiew);
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PasswordChangingActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);

            }
        });
        // The request uses this stored value, not the text of the account field, so editing the
        // account field on screen changes nothing that is sent.
        user_account = SharedPreferenceUtil.getStringValue(PasswordChangingActivity.this, SharedPreferenceUtil.USERNAME, "");
        useraccount = (EditText) findViewById(R.id.updatepaw_user_edittext);
        useraccount.setText(user_account);
        oldpaw = (EditText) findViewById(R.id.updatepaw_oldpsw_edittext);
        paw = (EditText) findViewById(R.id.updatepaw_psw_edittext);
        confPaw = (EditText) findViewById(R.id.updatepaw_psw_edittext_confirm);

        //返回
        back = (Button) findViewById(R.id.change_top_bar_right);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordChangingActivity.this.finish();
            }
        });

        // Same view id as forgetPass, so this listener replaces the one set above: a click opens
        // ForgetPasswordActivity and also finishes this activity.
        loginin = (TextView) findViewById(R.id.changepasw_forgetpsw_textiew);
        loginin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordChangingActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                PasswordChangingActivity.this.finish();
            }
        });

        confirmBtn = (Button) findViewById(R.id.change_confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order: mismatch first, then length from 6 to 32 characters
                // inclusive, so 5 is rejected, 6 and 32 pass, and 33 is rejected. The old password
                // is not checked here and may be empty.
                if(!(paw.getText().toString().equals(confPaw.getText().toString()))) {
                    XToast.show("两次输入的密码不一致！请重新输入！");
                    return ;
                }

                if (paw.getText().length()< 6){
                    XToast.show("密码长度至少6个字符！");
                    return;
                }


                if (paw.getText().length() > 32){
                    XToast.show("密码长度最大32个字符！");
                    return;
                }

                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_account", user_account);
                    obj.put("user_password", oldpaw.getText().toString());
                    // confPaw is used, but it equals paw once the mismatch check above has passed.
                    obj.put("new_password", confPaw.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // As in the profile screen, the sign is md5 of the account plus UrlConfig.sign,
                // appended directly after the updatePassword prefix.
                XHttpClient.apiPost(UrlConfig.updatePassword + UrlConfig.md5(user_account + UrlConfig.sign), obj.toString(), new XHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        Log.e("updatepaw", "" + responseBody);
                        try {
                            JSONObject obj = new JSONObject(responseBody);
                            String errcode = obj.optString("errcode");
                            // Only codes 0 and 4002 produce a toast, and other codes are silent.
                            // The failure toast appears only when the body cannot be parsed as
                            // JSON.
                            if (errcode.equals("0")) {
                                XToast.show("修改成功！");
                            }
                            if (errcode.equals("4002")){
                                XToast.show("用户名或密码错误！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            XToast.show("修改失败！");
                        }
                    }
                });
            }
        });
    }
}
