/*
 * Shows a two-button confirmation dialog: the confirm button closes it and then calls the
 * listener's no-argument callback, while the other button only closes it.
 */
package com.quaneno.watchapp.Utils.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaneno.watchapp.R;

/**
 * Asks to confirm deleting a custom goal; 确定 calls the listener, 取消 only closes.
 */
public class DialogDelet extends Dialog {

    public interface ICustomSaveEventListener {
        void customSaveEvent();
    }

    /**
     * Must be non-null, since the confirm click calls it without a check.
     */
    private ICustomSaveEventListener listener;

    public DialogDelet(Context context, ICustomSaveEventListener listener, int theme) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is already closing when the listener runs,
                // whatever the listener does next.
                dismiss();
                listener.customSaveEvent();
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
