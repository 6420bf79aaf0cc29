/*
 * Shows the WeChat edit screen from layout change_weixin and wires up only its exits. The header
 * back area, the return button and the hardware back key each close the activity. The return
 * button also sets the static MainActivity.isOpen flag to true first. The save button gets a
 * listener with an empty body.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 我的微信
 *
 */

public class Activity_Wechat extends AppCompatActivity {

    private Button change_save_btn;     /*保存按钮*/
    private Button change_back_btn;     /*返回按钮*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_weixin);

        /*返回键*/
        LinearLayout backlin= (LinearLayout) findViewById(R.id.wechat_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        change_save_btn = (Button) findViewById(R.id.change_save_btn);
        change_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        change_back_btn = (Button) findViewById(R.id.change_back_btn);
        change_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the flag on MainActivity before closing, so code that reads it after this
                // screen sees true.
                MainActivity.isOpen = true;
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back closes the screen. Repeated key events and other keys
        // return false, so the activity does not consume them.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (MainActivity.isOpen) {
                MainActivity.isOpen = true;
            }
            finish();
            return true;
        }
        return false;
    }
}
