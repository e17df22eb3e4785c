/*
 * Click handler that, for mode 0, closes a dialog and then passes a list and an AttendanceResponse
 * to LoginActivity.navigateAfterLogin, using the activity held by the owner callback. Every input
 * is fixed at construction and typed as Object, so the switch casts them per mode; any other mode
 * does nothing on click.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dorvevan.gswsattendance.LoginActivity;
import com.dorvevan.gswsattendance.LoginActivityCallback;

import model.AttendanceResponse;

import java.util.List;

/**
 * mode 0: dismiss dialog, navigateAfterLogin.
 *   firstArg = List, secondArg = AttendanceResponse.
 */
public final class DialogActionListener implements View.OnClickListener {

    public final Object owner;
    public final Dialog dialog;
    public final Object firstArg;
    public final Object secondArg;
    public final int mode;

    public DialogActionListener(Object owner, Dialog dialog, Object firstArg, Object secondArg, int mode) {
        this.owner = owner;
        this.dialog = dialog;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // These casts throw ClassCastException when a mode 0 listener was built with
                // arguments of other types.
                LoginActivityCallback callback = (LoginActivityCallback) owner;
                List workFlow = (List) firstArg;
                AttendanceResponse result = (AttendanceResponse) secondArg;
                dialog.dismiss();
                LoginActivity.navigateAfterLogin(callback.activity, workFlow, result);
                break;
            }
        }
    }
}
