/*
 * Click listener that dismisses a dialog and finishes the context's activity only when its flag is
 * set.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final boolean finishActivity;

    public final Dialog dialog;

    public final Context context;

    public DismissClickListener(final Dialog dialog, final Context context) {
        this.dialog = dialog;
        // The flag is always false here, so instances built through this constructor only dismiss
        // the dialog.
        finishActivity = false;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (finishActivity) {
            ((Activity) context).finish();
        }
    }
}
