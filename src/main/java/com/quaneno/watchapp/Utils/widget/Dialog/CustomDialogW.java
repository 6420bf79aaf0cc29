package com.quaneno.watchapp.Utils.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaneno.watchapp.R;

/**
 * Weight dialog: the weight in kg. OK hands the typed text first to the event listener (to show
 * it), then to the save listener (to store it); an empty field or cancel closes without an answer.
 */
public class CustomDialogW extends Dialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    public interface ICustomSaveEventListener {
        void customSaveEvent(String id);
    }

    private ICustomDialogEventListener listener;
    private ICustomSaveEventListener saveListener;

    public CustomDialogW(Context context, ICustomDialogEventListener listener,
                         ICustomSaveEventListener saveListener, int theme) {
        super(context, theme);
        this.listener = listener;
        this.saveListener = saveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weight);
        final EditText edit = (EditText) findViewById(R.id.dialog_edit);
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                dismiss();
                if (!text.equals("")) {
                    listener.customDialogEvent(text);
                    saveListener.customSaveEvent(text);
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
