package com.quaneno.watchapp.Utils.widget.Dialog;

import android.content.Context;

import com.quaneno.watchapp.R;

/**
 * Height dialog: the height in cm.
 * OK hands the typed text to the listener; an empty field or cancel closes without an answer.
 */
public class CustomDialogH extends AnswerDialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private ICustomDialogEventListener listener;

    public CustomDialogH(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme, R.layout.dialog_height);
        this.listener = listener;
    }

    @Override
    void answer(String text) {
        listener.customDialogEvent(text);
    }
}
