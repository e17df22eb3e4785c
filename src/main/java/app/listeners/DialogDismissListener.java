package app.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * A general-purpose {@link View.OnClickListener} that dismisses or cancels a {@link Dialog} when a view is clicked.<br>
 * This listener is reused across different classes that display Dialogs and need a simple close/cancel behavior.<br>
 * The operation depends on the <code>caseIndex</code> flag:
 * <ul>
 *   <li><strong>7, 8, 9</strong>: Cancels the {@link Dialog}.</li>
 *   <li><strong>Any other value</strong>: Dismisses the {@link Dialog}.</li>
 * </ul>
 *
 */
public final class DialogDismissListener implements View.OnClickListener{
    public final Dialog dialog;
    public final int caseIndex;

    /**
     * Constructs a {@code DialogDismissListener} to handle dismiss or cancel logic.
     *
     * @param dialog    the target {@link Dialog} to be dismissed or canceled
     * @param caseIndex the variant: 7 to 9 cancel, all others dismiss
     */
    public DialogDismissListener(Dialog dialog, int caseIndex) {
        this.dialog = dialog;
        this.caseIndex = caseIndex;
    }

    @Override
    public void onClick(View v) {
        // Only the dismiss-or-cancel choice matters here: 7, 8 and 9 cancel, and every other value
        // dismisses, including negatives and values above 28.
        switch (caseIndex) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            case 4: {
                dialog.dismiss();
                return;
            }
            case 5: {
                dialog.dismiss();
                return;
            }
            case 6: {
                dialog.dismiss();
                return;
            }
            // cancel runs the dialog's OnCancelListener, if one is set, as well as closing it;
            // dismiss alone does not run that listener.
            case 7: {
                dialog.cancel();
                return;
            }
            case 8: {
                dialog.cancel();
                return;
            }
            case 9: {
                dialog.cancel();
                return;
            }
            case 10: {
                dialog.dismiss();
                return;
            }
            case 11: {
                dialog.dismiss();
                return;
            }
            case 12: {
                dialog.dismiss();
                return;
            }
            case 13: {
                dialog.dismiss();
                return;
            }
            case 14: {
                dialog.dismiss();
                return;
            }
            case 15: {
                dialog.dismiss();
                return;
            }
            case 16: {
                dialog.dismiss();
                return;
            }
            case 17: {
                dialog.dismiss();
                return;
            }
            case 18: {
                dialog.dismiss();
                return;
            }
            case 19: {
                dialog.dismiss();
                return;
            }
            case 20:
                dialog.dismiss();
                return;
            case 21:
                dialog.dismiss();
                return;
            case 22: {
                dialog.dismiss();
                return;
            }
            case 23: {
                dialog.dismiss();
                return;
            }
            case 24: {
                dialog.dismiss();
                return;
            }
            case 25: {
                dialog.dismiss();
                return;
            }
            case 26: {
                dialog.dismiss();
                return;
            }
            case 27: {
                dialog.dismiss();
                return;
            }
            case 28: {
                dialog.dismiss();
                return;
            }
            // A new variant that must cancel needs its own case, because the default dismisses.
            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
