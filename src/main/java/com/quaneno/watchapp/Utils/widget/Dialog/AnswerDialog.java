package com.quaneno.watchapp.Utils.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaneno.watchapp.R;

/**
 * A dialog that answers one text: the typed text on OK when its layout has a field (an empty
 * field closes without an answer), else the text of the chosen button. Cancel only closes.
 */
abstract class AnswerDialog extends Dialog {

    private final int layout;
    private final int[] choices;

    AnswerDialog(Context context, int theme, int layout, int... choices) {
        super(context, theme);
        this.layout = layout;
        this.choices = choices;
    }

    /** Hands the answer to the caller's listener. */
    abstract void answer(String text);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        final EditText edit = (EditText) findViewById(R.id.dialog_edit);
        if (edit != null) {
            findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = edit.getText().toString().trim();
                    dismiss();
                    if (!text.equals("")) {
                        answer(text);
                    }
                }
            });
        }
        for (int id : choices) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    answer(((Button) v).getText().toString());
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
