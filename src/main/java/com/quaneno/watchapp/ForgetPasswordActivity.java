/*
 * Resets a password with a code sent by text message. Send code requires an 11-character account,
 * starts a 60-second countdown that disables the button, and draws a random four-digit code. It
 * records the number the code went to and posts the message request. Confirm checks the current
 * account and the typed code against those stored values, checks the password length, and checks
 * that both entries match. It then posts the new password to the reset endpoint with a signed URL.
 * onDestroy cancels the countdown so it stops updating the button after the screen closes.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.HttpCilent.XHttpClient;
import com.quaneno.watchapp.HttpCilent.XHttpResponseHandler;
import com.quaneno.watchapp.UtilsManager.XToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 找回密码
 *
 */

public class ForgetPasswordActivity extends AppCompatActivity {

    EditText user_account;       /*用户账号*/
    EditText yanzhengma;         /*验证码*/
    EditText user_password;      /*密码*/
    EditText confirm_password;   /*再次确定密码*/
    Button sendCode;             /*发送验证码*/
    Button confirmBtn;             /*确定*/
    TextView loginnow;
    /**
     * Holds 0 until a code has been sent.
     */
    int numcode;
    /**
     * Stays null until a code is sent. Until then the account comparison in confirm always fails,
     * so confirm cannot pass.
     */
    String codeMobile;           /*验证码发往的手机号*/
    /**
     * Kept in a field so that onDestroy can cancel it.
     */
    CountDownTimer timer;        /*重新发送倒计时*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setUI();
    }

    public void setUI() {

        /*返回键*/
        LinearLayout backlin= (LinearLayout) findViewById(R.id.forgetpaw_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        user_account = (EditText) findViewById(R.id.forgetpaw_user_edittext);
        yanzhengma = (EditText) findViewById(R.id.forgetpaw_yanzhengma_edittext);
        user_password = (EditText) findViewById(R.id.forgetpaw_psw_edittext);
        confirm_password = (EditText) findViewById(R.id.forgetpaw_psw_edittext_confirm);

        /*发送验证码*/
        sendCode = (Button) findViewById(R.id.forgetpaw_sendyanzhengma_button);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, so any 11 characters are accepted as a phone number.
                if (user_account.getText().length() != 11){
                    XToast.show("请输入正确的手机号！");
                }else{
                    // Counts 60000 ms in 1000 ms ticks, and each tick shows the remaining whole
                    // seconds. For example, 59999 ms shows "59s…". onFinish restores the label and
                    // enables the button again.
                    timer = new CountDownTimer(60000, 1000) {


                        @Override
                        public void onTick(long millisUntilFinished) {
                            sendCode.setText(millisUntilFinished / 1000 + "s后重新发送");
                            sendCode.setTextColor(getResources().getColor(R.color.white));
                            // Disabling on every tick means no second code can be requested until
                            // onFinish runs.
                            sendCode.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {

                            sendCode.setText("重新获取验证码");
                            sendCode.setEnabled(true);
                        }
                    }.start();


                    // 四位验证码 1000-9999
                    numcode = new SecureRandom().nextInt(9000) + 1000;
                    // Saved so that confirm rejects the code if the account field was edited after
                    // sending.
                    codeMobile = user_account.getText().toString();
                    RequestParams params = new RequestParams();
                    params.put("account","YOUR_SMS_ACCOUNT");
                    params.put("pswd","YOUR_SMS_PASSWORD");
                    params.put("mobile",user_account.getText().toString());
                    params.put("msg","您的验证码为："+numcode+"。");
                    params.put("needstatus",true);
                    // The response is only logged. The countdown and the stored code stay in place
                    // whether or not the message request succeeds.
                    XHttpClient.post(UrlConfig.yanzhengmaCode, params,new XHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            Log.e("验证吗",""+responseBody);

                        }
                    });

                }
            }
        });

         /*确定键*/
        confirmBtn = (Button) findViewById(R.id.forgetpaw_confirm_button);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass: the account must equal the number the code was sent to,
                // and the typed code must equal the code as decimal text. Because codes never
                // start with zero, an input such as "0123" can never match.
                if (!user_account.getText().toString().equals(codeMobile) || !yanzhengma.getText().toString().equals(String.valueOf(numcode))){
                    XToast.show("验证码错误！");
                }else {
                   // Allowed lengths are 6 to 32 characters inclusive. For example, 5 is rejected,
                   // 32 passes and 33 is rejected.
                   if (user_password.getText().length() < 6){
                       XToast.show("密码至少为6个字符！");
                   }else if (user_password.getText().length() > 32){
                       XToast.show("密码最大32个字符！");
                   }else if (!user_password.getText().toString().equals(confirm_password.getText().toString())){
                       XToast.show("两次输入的密码不一致！请重新输入！");
                   }else{
                       JSONObject JSON = new JSONObject();
                       try {
                           JSON.put("user_account",user_account.getText().toString());
                           JSON.put("user_password",user_password.getText().toString());
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }

                       // Signed the same way as the other API posts: the reset endpoint followed
                       // by the MD5 of the account joined with UrlConfig.sign.
                       XHttpClient.apiPost(UrlConfig.resetPassword+UrlConfig.md5(user_account.getText().toString()+UrlConfig.sign), JSON.toString(), new XHttpResponseHandler(){
                           @Override
                           public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                               super.onSuccess(statusCode, headers, responseBody);
                               Log.e("重置密码",""+responseBody);
                               try {
                                   JSONObject jsonObject = new JSONObject(responseBody);
                                   String errcode = jsonObject.optString("errcode");
                                   // errcode "0" closes the screen. Every other value is reported
                                   // as the user not being found.
                                   if (errcode.equals("0")) {
                                       XToast.show("密码找回成功！");
                                       finish();
                                   }else{
                                       XToast.show("找不到该用户！");
                                   }
                               } catch (JSONException e) {
                                   e.printStackTrace();
                                   // A response that cannot be parsed as JSON is reported as a
                                   // failed reset.
                                   XToast.show("密码找回失败！");
                               }
                           }
                       });

                   }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when no code was ever sent, so the check avoids calling cancel on nothing.
        if (timer != null) {
            timer.cancel();
        }
    }
}
