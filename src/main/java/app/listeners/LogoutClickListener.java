package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dorvevan.gswsattendance.ButtonSelection;

/**
 * An instance of {@code LogoutClickListener} is a {@link View.OnClickListener} implementation
 * that dismisses a provided {@link Dialog} and then calls {@code submitRequest()} on the given
 * {@link ButtonSelection} instance. Every value of the case flag behaves the same.
 *
 */
public final class LogoutClickListener implements View.OnClickListener {
    public final ButtonSelection selection;
    public final Dialog dialog;
    public final int caseIndex;

    /**
     * Constructs a {@code LogoutClickListener}.
     *
     * @param selection instance of {@link ButtonSelection} that submits the request
     * @param dialog    dialog to dismiss upon click
     * @param caseIndex the variant of this listener
     */
    public LogoutClickListener(ButtonSelection selection, Dialog dialog, int caseIndex) {
        this.selection = selection;
        this.dialog = dialog;
        this.caseIndex = caseIndex;
    }

    @Override
    public void onClick(View v) {
        // Both branches behave the same: any caseIndex dismisses, then submits.
        switch (caseIndex) {
            case 0 -> {
                // The dialog closes before the request is sent, so it is gone whatever
                // submitRequest does.
                dialog.dismiss();
                selection.submitRequest();
            }
            default -> {
                dialog.dismiss();
                selection.submitRequest();
            }
        }
    }
}
