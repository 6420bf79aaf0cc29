/*
 * Registers a new account in two phases. First, a four-digit code is generated on the device and
 * texted to the entered mobile number through an SMS gateway. Then regist checks the typed code,
 * password and nickname and posts the account to the register endpoint. numcode and codeMobile
 * carry state between the two phases, so a code must be sent before registration can pass. A
 * 60-second CountDownTimer locks the send button between requests and is cancelled in onDestroy.
 */
package com.quaneno.watchapp;

import android.content.Intent;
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

import java.security.SecureRandom;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册Activity
 */
public class RegisterActivity extends AppCompatActivity {
    Button back;             // 返回按钮

    Button registerBtn;      // 注册按钮
    EditText phone;          // 手机号码编辑框

    EditText nickname1;      // 昵称编辑框

    Button sendCodeBtn;      // 发送验证码按钮
    EditText yanzhengma;     // 验证码文本
    TextView forgetPas;      // 忘记密码字样
    TextView loginin;        // 跳转登录字样

    EditText user_account;   // 用户名编辑框
    /**
     * Stays 0 until a code is sent; codeMobile is null until then, which makes every regist
     * attempt fail the code check.
     */
    int numcode;             // 验证码
    String codeMobile;       // 验证码发往的手机号
    CountDownTimer timer;    // 重新发送倒计时
    EditText paw1;           // 密码编辑框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setUI();

    }

    //控件加载
    public void setUI() {
        //定义返回退出Activity
        LinearLayout backlin = (LinearLayout) findViewById(R.id.register_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //定义忘记密码操作
        forgetPas = (TextView) findViewById(R.id.register_forgetpsw_textview);
        forgetPas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });



        //返回按钮监听
        back = (Button) findViewById(R.id.register_top_bar_right);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        user_account = (EditText) findViewById(R.id.register_user_edittext);   // 用户名编辑框
        yanzhengma = (EditText) findViewById(R.id.register_yanzhengma_textview);   // 验证码编辑框
        sendCodeBtn = (Button) findViewById(R.id.register_sendyanzhengma_button);// 发送验证码按钮
        paw1 = (EditText) findViewById(R.id.register_psw_edittext);//密码编辑框
        nickname1 = (EditText) findViewById(R.id.register_nickname_edittext);// 昵称编辑框

        //获取验证码
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number must be exactly 11 characters long; only the length is checked.
                if(user_account.getText().length() != 11){
                    XToast.show("请输入正确的手机号！");
                }else {
                    // Runs for 60 s with 1 s ticks. Each tick shows the whole seconds left (42,600
                    // ms reads 42) and keeps the button disabled until onFinish enables it again.
                    // The timer starts before the request, so the lock holds even if sending
                    // fails.
                    timer = new CountDownTimer(60000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            sendCodeBtn.setText(millisUntilFinished / 1000 + "s后重新发送");
                            sendCodeBtn.setTextColor(getResources().getColor(R.color.white));
                            sendCodeBtn.setEnabled(false);
                        }

                        public void onFinish() {
                            sendCodeBtn.setText("重新获取验证码");
                            sendCodeBtn.setEnabled(true);
                        }
                    }.start();

                    //获取随机数，并发送
                    numcode = 1000 + new SecureRandom().nextInt(9000);
                    // The number is remembered so that regist can reject a code typed for a number
                    // other than the one it was sent to.
                    codeMobile = user_account.getText().toString();
                    RequestParams params = new RequestParams();

                    params.put("account", "YOUR_SMS_ACCOUNT");
                    params.put("pswd", "YOUR_SMS_PASSWORD");
                    params.put("mobile", user_account.getText().toString());
                    params.put("msg", "您的验证码为：" + numcode + "。");
                    params.put("needstatus", true);

                    // The gateway's reply is only logged, so the user gets no notice if sending
                    // fails.
                    XHttpClient.post(UrlConfig.yanzhengmaCode, params, new XHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            Log.e("验证吗", "" + responseBody);

                        }
                    });
                }

            }
        });

        //注册按钮监听
        registerBtn = (Button) findViewById(R.id.register_register_button);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regist(user_account.getText().toString(),paw1.getText().toString(),nickname1.getText().toString());
            }
        });

    }

    //注册方法
    public void regist(String phone1,String paw,String nickname) {

        //验证验证码是否正确
        if(!phone1.equals(codeMobile) || !yanzhengma.getText().toString().equals(String.valueOf(numcode))){
            // Reached when no code was sent, the number has changed since sending, or the typed
            // code differs from numcode.
            XToast.show("验证码错误！");
        }else if (paw1.getText().length() < 6) {
            //验证密码长度
            XToast.show("密码至少为6个字符！");
        }else if (paw1.getText().length() > 32) {
            //验证密码长度
            XToast.show("密码最多32个字符！");
        }else if (  nickname1.getText().length() == 0) {
            //昵称不可以为空
            XToast.show("昵称不能为空！");
        } else {
            // Reached only after the code matches, the password is 6 to 32 characters inclusive
            // and the nickname is non-empty; the body carries the account, nickname and password.
            JSONObject OBJ = new JSONObject();
            try {
                OBJ.put("user_account",phone1);
                OBJ.put("nickname",nickname);
                OBJ.put("user_password",paw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Signed like the other API calls, with an MD5 of the account plus UrlConfig.sign
            // appended to the path.
            XHttpClient.apiPost(UrlConfig.register + UrlConfig.md5(user_account.getText().toString() + UrlConfig.sign), OBJ.toString(), new XHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String errcode = jsonObject.optString("errcode");
                        Log.e("注册返回",""+responseBody);
                        // Only errcode 0 counts as success; this screen is not finished, so it
                        // stays on the back stack when the login page opens.
                        if ("0".equals(errcode)) {
                            XToast.show("注册成功!");

                            Intent intent=new Intent(RegisterActivity.this,NewLoginActivity.class);
                            RegisterActivity.this.startActivity(intent);
                        }
                        else {
                            XToast.show("注册失败！");
                        }

                    } catch (JSONException e) {
                        // A malformed reply is treated as a failed registration.
                        e.printStackTrace();
                        XToast.show("注册失败！");
                    }
                }

            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null if no code was ever sent; cancelling it stops ticks from touching the
        // button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
