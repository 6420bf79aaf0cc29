package com.quaneno.watchapp.Utils.widget.Dialog;

import android.content.Context;

import com.quaneno.watchapp.R;

/**
 * Sex dialog: answers the chosen button's text, 男 or 女 (the callers map them to 1 and 0).
 */
public class CustomDialogS extends AnswerDialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private ICustomDialogEventListener listener;

    public CustomDialogS(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme, R.layout.dialog_sex, R.id.dialog_sex_male, R.id.dialog_sex_female);
        this.listener = listener;
    }

    @Override
    void answer(String text) {
        listener.customDialogEvent(text);
    }
}
