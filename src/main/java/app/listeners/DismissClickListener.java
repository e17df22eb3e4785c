/*
 * Dismisses its dialog on click. The mode is stored, but every case of the switch, default
 * included, runs the same dismiss, so no mode changes the outcome.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    /**
     * The form the screens built on AlertDialogHelper use; the context is not needed to dismiss.
     */
    public DismissClickListener(final Dialog dialog, final Context context) {
        this(dialog, 0);
    }

    @Override
    public final void onClick(View view) {
        // Cases 0 to 7 and default are separate labels with the same body.
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
