/*
 * Builds and shows a one-button message dialog from the custom alert layout, filling its title and
 * body text. The negative button gets a listener but is hidden, so the positive button is the only
 * one visible.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevan.R;

import app.listeners.DialogDismissListener;
import app.listeners.DismissClickListener;

public final class AlertDialogHelper {

  public static void show(final Context context, final String title, final String content) {

    Dialog dialog;
    dialog = new Dialog(context);
    dialog.requestWindowFeature(32);
    dialog.setContentView(R.layout.custom_alert_dialog);

    Button buttonYes = dialog.findViewById(R.id.positiveButton);
    Button buttonNo = dialog.findViewById(R.id.negativeButton);
    buttonNo.setOnClickListener(new DialogDismissListener(dialog, 7));
    buttonYes.setOnClickListener(new DismissClickListener(dialog, context));
    buttonNo.setVisibility(View.GONE);

    TextView tvTitle = dialog.findViewById(R.id.tvTitle);
    TextView tvContent = dialog.findViewById(R.id.tvContent);

    tvTitle.setText(title);
    tvContent.setText(content);

    dialog.setCancelable(true);

    // The context is cast to Activity, so it must be one. If that activity is already finishing,
    // the dialog is built but never shown.
    if (!((Activity) context).isFinishing()) dialog.show();
  }

}
