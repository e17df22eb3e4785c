package app.listeners;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.AlertDialogs;

import app.core.AlertDialogHelper;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import java.net.SocketTimeoutException;

import models.MessageResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An implementation of Retrofit's {@link Callback} interface used to handle the asynchronous
 * response of a volunteer API call started from the {@link VolunteerActivity} activity.
 *
 * <p>This callback handles both successful and failed API responses and displays appropriate dialogs
 * to the user based on the response status.</p>
 *
 * <h3>Handled Scenarios:</h3>
 * <ul>
 *   <li>Status code {@code "200"}: Displays a dialog whose button goes to the login screen.</li>
 *   <li>Status code {@code "300"}, {@code "500"}, or {@code "600"}: Displays a dialog whose button goes to the login screen.</li>
 *   <li>Status code {@code "100"}: Shows an alert dialog with the message.</li>
 *   <li>All other responses: Displays a toast with the server message.</li>
 *   <li>Network errors or exceptions: Shows timeout or generic error messages.</li>
 * </ul>
 *
 */
public final class VolunteerResponseCallback implements Callback<MessageResponse> {
    /**
     * Reference to the {@link VolunteerActivity} that triggered the API call.
     */
    public final VolunteerActivity activity;

    /**
     * Constructs a new {@code VolunteerResponseCallback} bound to the specified activity.
     *
     * @param activity the activity instance to interact with the UI
     */
    public VolunteerResponseCallback(VolunteerActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the response from the server is received (regardless of success or failure).
     * Dismisses loading dialog and shows appropriate UI based on response content.
     *
     * @param call     the original call object
     * @param response the server response containing {@link MessageResponse}
     */
    @Override
    public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
        try {
            // The progress dialog closes before any branch runs, so every status clears it.
            activity.progressDialog.dismiss();
            MessageResponse body = response.body();
            // Status codes compare case-insensitively. A null status code throws here and falls to
            // the catch, which shows the generic alert.
            if (body != null && body.getStatusCode().equalsIgnoreCase("200")) {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(32);
                dialog.setContentView(R.layout.custom_alert_dialog);
                Button positiveButton = dialog.findViewById(R.id.positiveButton);
                Button negativeButton = dialog.findViewById(R.id.negativeButton);
                // The negative button is wired but hidden below, so only the positive button,
                // which goes to login, can be used.
                negativeButton.setOnClickListener(new DismissClickListener(dialog,  5));
                positiveButton.setOnClickListener(new GoToLoginListener(this, dialog,  0));
                negativeButton.setVisibility(View.GONE);
                TextView titleView = dialog.findViewById(R.id.tvTitle);
                TextView contentView = dialog.findViewById(R.id.tvContent);
                titleView.setText(activity.getResources().getString(R.string.app_name));
                contentView.setText(body.getMessage());
                // Back closes the dialog without navigating to login.
                dialog.setCancelable(true);
                dialog.show();
            } else if (body != null && (body.getStatusCode().equalsIgnoreCase("300") || body.getStatusCode().equalsIgnoreCase("500") || body.getStatusCode().equalsIgnoreCase("600"))) {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(32);
                dialog.setContentView(R.layout.custom_alert_dialog);
                Button positiveButton = dialog.findViewById(R.id.positiveButton);
                Button negativeButton = dialog.findViewById(R.id.negativeButton);
                negativeButton.setOnClickListener(new DismissClickListener(dialog,  6));
                positiveButton.setOnClickListener(new GoToLoginListener(this, dialog,  1));
                negativeButton.setVisibility(View.GONE);
                TextView titleView = dialog.findViewById(R.id.tvTitle);
                TextView contentView = dialog.findViewById(R.id.tvContent);
                titleView.setText(activity.getResources().getString(R.string.app_name));
                contentView.setText(body.getMessage());
                dialog.setCancelable(true);
                dialog.show();
            } else if (body != null && body.getStatusCode().equalsIgnoreCase("100")) {
                // Status 100 shows a plain alert with the server message and no navigation.
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), body.getMessage());
            } else {
                // A null body reaches this branch and throws on getMessage, so the catch shows the
                // generic alert instead of a toast.
                Toast.makeText(activity, "Something went wrong, please close app and restart. " + response.body().getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.i("VolunteerActivity", "" + e.getMessage());
            if (!activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }
            AlertDialogs.showAlert(activity, R.string.something_went_wrong, activity, activity.getResources().getString(R.string.app_name));
        }
    }

    /**
     * Called when the call to the API fails due to a network or timeout error.
     * Shows a timeout or retry alert based on the exception type.
     *
     * @param call  the original API call
     * @param error the throwable containing failure details
     */
    @Override
    public void onFailure(Call<MessageResponse> call, Throwable error) {
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
        // A timeout gets its own message; every other failure asks the user to retry.
        if (error instanceof SocketTimeoutException) {
            AlertDialogs.showAlert(activity, R.string.time_out, activity, activity.getResources().getString(R.string.app_name));
        } else {
            AlertDialogs.showAlert(activity, R.string.please_retry, activity, activity.getResources().getString(R.string.app_name));
        }
    }
}
