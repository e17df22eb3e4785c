package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorvevan.gswsattendance.LoginActivity;

/**
 * The mode fixes the type of target: 0 is FaceRegisterCallback, 1 is LoginActivity, and 2 or any
 * other value is the Context that opens the login screen. A mismatched target fails its cast.
 */
public final class DialogActionHandler implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Dialog dialog;

    public DialogActionHandler(Object target, Dialog dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Context context;
        Intent intent;
        if (mode != 0) {
            Activity activity;
            if (mode != 1) {
                if (mode != 2) {
                    dialog.dismiss();
                    context = (Context) target;
                    intent = new Intent(context, LoginActivity.class);
                    // An existing LoginActivity is reused and activities above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    dialog.dismiss();
                    context = (Context) target;
                    intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } else {
                activity = (LoginActivity) target;
                dialog.dismiss();
                activity.finish();
            }
        } else {
            FaceRegisterCallback faceRegisterCallback = (FaceRegisterCallback) target;
            // cancel() also runs any cancel listener before dismissing.
            dialog.cancel();
            faceRegisterCallback.activity.finish();
        }
    }
}
