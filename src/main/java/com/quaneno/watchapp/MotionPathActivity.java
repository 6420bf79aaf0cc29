/*
 * Shows the activity_motion_path layout and nothing more; the drawer's GPS row in MainActivity
 * opens it.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MotionPathActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_path);
    }
}
