/*
 * Stateless static helpers: each builds or wires a dialog or view from its arguments, joins or
 * logs strings, or writes one float to a buffer, so calls do not depend on one another.
 */
package app.shared.util.outline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;

import app.dialogs.AlertDialogs;
import app.listeners.DismissClickListener;

/**
 * The small dialog, text and buffer steps VolunteerActivity repeats, one line each.
 */
public final class Outline {

    /**
     * requestWindowFeature must come before setContentView, because Android throws if a window
     * feature is requested after content is set.
     */
    public static Dialog newDialog(Context context, int feature, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(feature);
        dialog.setContentView(layout);
        return dialog;
    }

    /** Wires the cancel button to cancel the dialog and returns the OK listener, which dismisses it. */
    public static View.OnClickListener okButtonListener(Dialog dialog, Button negativeButton, Dialog cancelDialog,
                                                        boolean finish, Activity activity) {
        // cancel() runs cancelDialog's cancel listener before dismissing it, unlike the dismiss
        // done by the returned OK listener.
        negativeButton.setOnClickListener(v -> cancelDialog.cancel());
        return new DismissClickListener(dialog, activity);
    }

    /** Sets the text and whether the dialog can be cancelled; true when the activity is finishing. */
    public static boolean setDialogText(TextView textView, String text, Dialog dialog, boolean cancelable, Activity activity) {
        textView.setText(text);
        dialog.setCancelable(cancelable);
        // The text and cancelable flag are set before isFinishing() is read, so they are applied
        // even when the result is true.
        return activity.isFinishing();
    }

    /** The yes image dismisses the dialog; returns the view with the given id. */
    public static View findView(Dialog dialog, ImageView yes, int id) {
        return AlertDialogs.attachDismissAndFind(dialog, 8, yes, id);
    }

    public static String concat(String a, String b, String c) {
        // A null part joins as the text "null".
        return a + b + c;
    }

    public static void putNormalized(int value, float mean, float scale, ByteBuffer buffer) {
        // Writes one 4-byte float at the buffer's position and advances it by 4. For example,
        // value 200, mean 127.5 and scale 1/127.5 give 72.5/127.5, about 0.569. A full buffer
        // throws BufferOverflowException.
        buffer.putFloat((value - mean) * scale);
    }

    public static void logException(Exception e, StringBuilder sb, String tag) {
        // Appends to the caller's builder, so that builder is changed too; a null message appends
        // "null".
        Log.i(tag, sb.append(e.getMessage()).toString());
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }
}
