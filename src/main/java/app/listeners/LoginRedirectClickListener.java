/*
 * Click handler for a dialog raised from a ButtonSelection.ResponseCallback. It dismisses the
 * dialog and starts LoginActivity from the callback's owner with CLEAR_TOP, so the activities
 * above an existing login screen are closed.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorvevan.gswsattendance.ButtonSelection;
import com.dorvevan.gswsattendance.LoginActivity;

public final class LoginRedirectClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Only the callback's owner field is used, both as the Context for the intent and to start it.
     */
    public final ButtonSelection.ResponseCallback callback;
    public final Dialog dialog;

    public LoginRedirectClickListener(ButtonSelection.ResponseCallback callback, Dialog dialog, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Every mode returns to the login screen
        switch (mode) {
            case 0: {
                dialog.dismiss();
                Intent intent = new Intent(callback.owner, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.owner.startActivity(intent);
                return;
            }
            default: {
                dialog.dismiss();
                Intent intent = new Intent(callback.owner, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.owner.startActivity(intent);
                return;
            }
        }
    }
}
