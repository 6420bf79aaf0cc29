package com.quaneno.watchapp.Utils.widget.Dialog;

import android.content.Context;

import com.quaneno.watchapp.R;

/**
 * Weight dialog: the weight in kg. OK hands the typed text first to the event listener (to show
 * it), then to the save listener (to store it); an empty field or cancel closes without an answer.
 */
public class CustomDialogW extends AnswerDialog {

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
        super(context, theme, R.layout.dialog_weight);
        this.listener = listener;
        this.saveListener = saveListener;
    }

    @Override
    void answer(String text) {
        listener.customDialogEvent(text);
        saveListener.customSaveEvent(text);
    }
}
