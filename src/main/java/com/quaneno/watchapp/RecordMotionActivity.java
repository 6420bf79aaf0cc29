/*
 * Shows the motion-record layout and nothing more; it has no fields, listeners or network calls.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 运动记录的Activity
 */
public class RecordMotionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_motion);
    }
}
