/*
 * Offers three choice buttons and passes the chosen button's label text to the listener.
 */
package com.quaneno.watchapp.Utils.widget.Dialog;

import android.content.Context;

import com.quaneno.watchapp.R;

/**
 * Exercise type dialog for a manual record: answers the chosen type's name.
 */
public class Dialog_Type_Stepss extends AnswerDialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    private ICustomDialogEventListener listener;

    public Dialog_Type_Stepss(Context context, ICustomDialogEventListener listener, int theme) {
        // These ids go to AnswerDialog as choices, and each one is wired to dismiss the dialog and
        // then answer with its own label.
        super(context, theme, R.layout.dialog_type_steps, R.id.dialog_type_walk, R.id.dialog_type_run, R.id.dialog_type_climb);
        this.listener = listener;
    }

    @Override
    void answer(String text) {
        listener.customDialogEvent(text);
    }
}
