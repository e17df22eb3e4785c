/*
 * Two static helpers that the dialog code calls instead of repeating the same steps.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import app.core.AlertDialogHelper;
import app.listeners.DismissClickListener;

/**
 * Small helpers shared by the app's dialogs.
 */
public final class AlertDialogs {

    /**
     * Makes {@code yes} close the dialog and returns the dialog's view {@code viewId}.
     */
    public static View attachDismissAndFind(Dialog dialog, int mode, ImageView yes, int viewId) {
        // The dismiss listener is set first. A later setOnClickListener on the same view replaces
        // it, because a view keeps only one click listener.
        yes.setOnClickListener(new DismissClickListener(dialog, mode));
        return dialog.findViewById(viewId);
    }

    /**
     * Shows the message {@code messageId} under {@code title} in the app's alert dialog.
     */
    public static void showAlert(Activity activity, int messageId, Activity owner, String title) {
        // The text comes from owner's resources while activity hosts the dialog, so the two may be
        // different activities.
        AlertDialogHelper.show(activity, title, owner.getString(messageId));
    }
}
