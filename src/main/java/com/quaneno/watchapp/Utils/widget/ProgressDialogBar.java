/*
 * Builds a dialog whose whole content is a ProgressBar, styled by R.style.Dialog and not
 * cancelable; callers show and dismiss it.
 */
package com.quaneno.watchapp.Utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.quaneno.watchapp.R;

/**
 * A dialog holding only a spinning progress bar, shown while work runs.
 */
public class ProgressDialogBar extends Dialog {

    /**
     * Private, so createDialog is the only way to build one.
     */
    private ProgressDialogBar(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialogBar createDialog(Context context) {
        ProgressDialogBar dialog = new ProgressDialogBar(context, R.style.Dialog);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
