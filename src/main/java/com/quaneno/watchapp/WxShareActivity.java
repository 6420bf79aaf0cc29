/*
 * Shows only the wxactivity_layout screen, with no behaviour beyond inflating that layout.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class WxShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxactivity_layout);
    }
}
