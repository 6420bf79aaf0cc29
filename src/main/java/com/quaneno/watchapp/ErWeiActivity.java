package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The QR screen opened from the Personal screen's share line: the app's code to scan and a way
 * back.
 */
public class ErWeiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erwei);
        LinearLayout backlin = (LinearLayout) findViewById(R.id.erwei_backlin);
        backlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
