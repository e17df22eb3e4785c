package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dorvevan.gswsattendance.LoginActivity;
import com.dorvevan.gswsattendance.LoginActivityCallback;

/**
 * An instance of {@code ClearLoginFieldsListener} implements a {@link View.OnClickListener} that closes the given
 * {@link Dialog} and clears the two login input fields of the {@link LoginActivity} behind the callback.
 *
 * <p>Flow:</p>
 * <ol>
 * <li>When the button is clicked, this listener is invoked.</li>
 * <li>The {@code Dialog} is dismissed.</li>
 * <li>The login form fields ({@code usernameInput} and {@code passwordInput}) in the {@code LoginActivity} are cleared.</li>
 * </ol>
 *
 */
public final class ClearLoginFieldsListener implements View.OnClickListener {
    public final int caseIndex;
    public final LoginActivityCallback callback;
    public final Dialog dialog;

    /**
     * Constructs the click listener for clearing login fields and dismissing the dialog.
     *
     * @param callback the {@link LoginActivityCallback} instance whose form fields will be cleared
     * @param dialog        the {@link Dialog} to be dismissed before clearing the fields
     * @param caseIndex     the variant of this listener; all variants behave the same
     */
    public ClearLoginFieldsListener(LoginActivityCallback callback, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
        this.dialog = dialog;
    }

    /**
     * Requires callback.activity.binding to be set, since its fields are reached without null
     * checks.
     */
    @Override
    public void onClick(View view) {

        // The dialog closes first, so it is gone even if clearing the fields throws.
        dialog.dismiss();
        // Both fields are emptied, password included, so the user must type both again.
        callback.activity.binding.usernameInput.setText("");
        callback.activity.binding.passwordInput.setText("");
    }
}
