/*
 * Shows a fixed update screen whose update button only reports that the version is current. The
 * screen closes from the header row, the back button or the hardware back key. The back button
 * also sets MainActivity.isOpen to true before closing.
 */
package com.quaneno.watchapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaneno.watchapp.UtilsManager.XToast;

public class Updateff_Activity extends AppCompatActivity {
	private Button updateff_back_btn;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarter_run);
		LinearLayout backlin = (LinearLayout) findViewById(R.id.updateff_backlin);
		backlin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		updateff_back_btn = (Button) findViewById(R.id.updateff_back_btn);
		updateff_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.isOpen = true;
				Updateff_Activity.this.finish();
			}
		});
		Button updateBtn = (Button)findViewById(R.id.updateHard_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No version check is made; the toast text is fixed.
				XToast.showLongTime("已经是最新版本！");
			}
		});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeats from a held key and all other keys
		// return false.
		if (keyCode==KeyEvent.KEYCODE_BACK
				&&event.getRepeatCount()==0){
			if (MainActivity.isOpen){
				MainActivity.isOpen = true;
			}
			finish();
			return true;
		}else {
			return false;
		}
	}
}
