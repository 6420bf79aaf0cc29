package com.quaneno.watchapp.Utils.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaneno.watchapp.R;

/**
 * Sex dialog: answers the chosen button's text, 男 or 女 (the callers map them to 1 and 0).
 */
public class CustomDialogS extends Dialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private static final int[] CHOICES = { R.id.dialog_sex_male, R.id.dialog_sex_female};

    private ICustomDialogEventListener listener;

    public CustomDialogS(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sex);
        for (int id : CHOICES) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.customDialogEvent(((Button) v).getText().toString());
                }
            });
        }
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
