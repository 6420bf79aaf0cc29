package com.quaneno.watchapp.Utils.widget.Dialog;

import android.content.Context;

import com.quaneno.watchapp.R;

/**
 * Steps dialog for a manual record: digits only (at most 9, so the caller can parse and range-check them).
 * OK hands the typed text to the listener; an empty field or cancel closes without an answer.
 */
public class Dialog_Stepss extends AnswerDialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private ICustomDialogEventListener listener;

    public Dialog_Stepss(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme, R.layout.dialog_steps);
        this.listener = listener;
    }

    @Override
    void answer(String text) {
        listener.customDialogEvent(text);
    }
}
