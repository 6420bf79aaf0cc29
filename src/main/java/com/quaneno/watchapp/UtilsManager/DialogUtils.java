/*
 * Builds a loading dialog from the loading_dialog layout, with the message set in its text view,
 * in the same style as ProgressDialogBar.
 */
package com.quaneno.watchapp.UtilsManager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaneno.watchapp.R;

public class DialogUtils {

    /** A loading dialog (spinner and text); the caller shows and dismisses it. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Inflated without a parent; setContentView attaches it to the dialog.
        View view = View.inflate(context, R.layout.loading_dialog, null);
        ((TextView) view.findViewById(R.id.loading_dialog_text)).setText(msg);
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }
}
