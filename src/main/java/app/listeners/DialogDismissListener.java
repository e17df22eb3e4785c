package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dorvevan.gswsattendance.ButtonSelection;
import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.dorvevan.gswsattendance.LoginActivity;
import com.dorvevan.gswsattendance.VolunteerActivity;

import java.security.SecureRandom;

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
                int none = ButtonSelection.NONE;
                dialog.dismiss();
                return;
            }
            case 1: {
                int none = ButtonSelection.NONE;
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
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 5: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 6: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            // cancel runs the dialog's OnCancelListener, if one is set, as well as closing it;
            // dismiss alone does not run that listener.
            case 7: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.cancel();
                return;
            }
            case 8: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.cancel();
                return;
            }
            case 9: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.cancel();
                return;
            }
            case 10: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 11: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 12: {
                int defaultIndex = FaceRegisterActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 13: {
                SecureRandom secureRandom = LoginActivity.random;
                dialog.dismiss();
                return;
            }
            case 14: {
                SecureRandom secureRandom = LoginActivity.random;
                dialog.dismiss();
                return;
            }
            case 15: {
                SecureRandom secureRandom = LoginActivity.random;
                dialog.dismiss();
                return;
            }
            case 16: {
                SecureRandom secureRandom = LoginActivity.random;
                dialog.dismiss();
                return;
            }
            case 17: {
                SecureRandom secureRandom = LoginActivity.random;
                dialog.dismiss();
                return;
            }
            case 18: {
                SecureRandom secureRandom = LoginActivity.random;
                dialog.dismiss();
                return;
            }
            case 19: {
                SecureRandom secureRandom = LoginActivity.random;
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
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 23: {
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 24: {
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 25: {
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 26: {
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 27: {
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 28: {
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            // A new variant that must cancel needs its own case, because the default dismisses.
            default: {
                int defaultIndex = VolunteerActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
        }
    }
}
