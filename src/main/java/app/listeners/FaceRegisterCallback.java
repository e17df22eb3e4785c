/*
 * Receives the result of the face registration request. A transport failure closes the progress
 * dialog and shows a timeout or retry message. A status 200 reply may save the registration time,
 * shows the server message as a toast, returns RESULT_OK and finishes the screen. Any other status
 * shows the server message in a dialog whose button closes the screen through DialogActionHandler.
 * An exception while handling a reply, such as a missing body, ends in a generic error dialog.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.FaceRegisterActivity;

import java.net.SocketTimeoutException;

import app.core.PreferenceStore;
import app.dialogs.AlertDialogs;
import com.google.gson.Gson;
import model.FaceRegisterResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FaceRegisterCallback implements Callback<FaceRegisterResponse> {
    public final FaceRegisterActivity activity;
    /**
     * Used only to log the reply body as JSON.
     */
    public final Gson gson;

    public FaceRegisterCallback(FaceRegisterActivity activity, Gson gson) {
        this.activity = activity;
        this.gson = gson;
    }

    @Override
    public final void onFailure(Call<FaceRegisterResponse> call, Throwable throwable) {
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
        // A timeout gets the time_out text; every other failure gets please_retry.
        if (throwable instanceof SocketTimeoutException) {
            String string = activity.getResources().getString(R.string.time_out);
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(32);
            dialog.setContentView(R.layout.custom_alert_dialog_new);
            ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert))
                    .setText(string);
            dialog.setCancelable(false);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else {
            String string = activity.getResources().getString(R.string.please_retry);
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(32);
            dialog.setContentView(R.layout.custom_alert_dialog_new);
            ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert))
                    .setText(string);
            dialog.setCancelable(false);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public final void onResponse(Call<FaceRegisterResponse> call, Response<FaceRegisterResponse> response) {
        try {
            // This dismiss has no isFinishing check. If it or anything below throws, the catch
            // dismisses again, but only when the activity is not finishing.
            activity.progressDialog.dismiss();
            FaceRegisterResponse registerResponse = response.body();
            Log.e("resgiter", this.gson.toJson(registerResponse));
            // A null body makes getStatus throw NullPointerException, which lands in the catch and
            // shows the generic dialog.
            if (registerResponse.getStatus() == 200) {
                // The time is saved only when employeeDesignation equals, ignoring case, the
                // designation in PreferenceStore.
                if (activity.employeeDesignation.equalsIgnoreCase(PreferenceStore.getInstance(activity).getDesignation())) {
                    FaceRegisterActivity.saveRegistrationTime(activity);
                }
                Toast.makeText(activity, registerResponse.getMessage(), Toast.LENGTH_SHORT).show();
                // The caller receives RESULT_OK with an editTextValue extra before this screen
                // finishes.
                Intent intent = new Intent();
                intent.putExtra("editTextValue", "value_here");
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                String message = registerResponse.getMessage();
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(32);
                dialog.setContentView(R.layout.custom_alert_dialog_new);
                ((ImageView) dialog.findViewById(R.id.yes)).setOnClickListener(new DismissClickListener(dialog, 8));
                ((TextView) dialog.findViewById(R.id.content_alert)).setText(message);
                dialog.setCancelable(false);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                // The DialogActionHandler set below replaces the DismissClickListener set on this
                // same button above. With mode 0 it cancels the dialog and finishes the activity
                // through this callback's activity field.
                View yesButton = (ImageView) dialog.findViewById(R.id.yes);
                ((ImageView) dialog.findViewById(R.id.no)).setVisibility(View.GONE);
                // confirming the message closes the registration screen
                yesButton.setOnClickListener(new DialogActionHandler(this, dialog, 0));
            }
        } catch (Exception e) {
            // Prefixing an empty string makes a null message log as "null".
            Log.i("Constraints", "" + e.getMessage());
            if (!activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(32);
            dialog.setContentView(R.layout.custom_alert_dialog_new);
            ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert))
                    .setText("Something went wrong, please try again.");
            dialog.setCancelable(false);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
