package com.quaneno.watchapp.Utils.widget.Dialog;

import android.content.Context;

import com.quaneno.watchapp.R;

/**
 * Daily distance dialog: metres per day.
 * OK hands the typed text to the listener; an empty field or cancel closes without an answer.
 */
public class CustomDialog_target extends AnswerDialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private ICustomDialogEventListener listener;

    public CustomDialog_target(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme, R.layout.dialog_target);
        this.listener = listener;
    }

    @Override
    void answer(String text) {
        listener.customDialogEvent(text);
    }
}
