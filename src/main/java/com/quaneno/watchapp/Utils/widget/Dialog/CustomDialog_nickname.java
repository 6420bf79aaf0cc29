package com.quaneno.watchapp.Utils.widget.Dialog;

import android.content.Context;

import com.quaneno.watchapp.R;

/**
 * Nickname dialog.
 * OK hands the typed text to the listener; an empty field or cancel closes without an answer.
 */
public class CustomDialog_nickname extends AnswerDialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private ICustomDialogEventListener listener;

    public CustomDialog_nickname(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme, R.layout.dialog_nickname);
        this.listener = listener;
    }

    @Override
    void answer(String text) {
        listener.customDialogEvent(text);
    }
}
