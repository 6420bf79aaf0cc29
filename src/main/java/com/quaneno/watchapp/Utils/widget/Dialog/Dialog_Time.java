package com.quaneno.watchapp.Utils.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaneno.watchapp.R;

/**
 * Duration dialog for a manual record: minutes, digits only (at most 9, so the caller can parse and range-check them).
 * OK hands the typed text to the listener; an empty field or cancel closes without an answer.
 */
public class Dialog_Time extends Dialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private ICustomDialogEventListener listener;

    public Dialog_Time(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);
        final EditText edit = (EditText) findViewById(R.id.dialog_edit);
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                dismiss();
                if (!text.equals("")) {
                    listener.customDialogEvent(text);
                }
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
