package com.quaneno.watchapp.Utils.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaneno.watchapp.R;

/**
 * Exercise type dialog for a manual record: answers the chosen type's name.
 */
public class Dialog_Type_Stepss extends Dialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private static final int[] CHOICES = { R.id.dialog_type_walk, R.id.dialog_type_run, R.id.dialog_type_climb};

    private ICustomDialogEventListener listener;

    public Dialog_Type_Stepss(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type_steps);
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
