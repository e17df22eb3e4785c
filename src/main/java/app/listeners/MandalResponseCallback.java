/*
 * Handles the server's reply to a mandal-list request for the VolunteerActivity and, on success,
 * fills the mandal spinner and links its selection to a secretariat-list request. It writes
 * straight into the activity's shared state: mandalNames, the mandalIds name-to-id map, the mandal
 * spinner and its tag, and the progress dialog. Choosing a mandal shows the progress dialog again
 * and enqueues a request whose reply goes to SecretariatResponseCallback, so the two callbacks run
 * in that order. Status codes other than 200 end in a dialog or a toast instead.
 */
package app.listeners;

import Interface.RestAdapter;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import api.ApiService;
import app.core.PreferenceStore;
import app.dialogs.AlertDialogs;
import models.ApiResponse;
import models.SubmitRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * districtCode is fixed at construction and goes into every secretariat request made from this
 * spinner, whichever mandal is later chosen.
 */
public final class MandalResponseCallback implements Callback<ApiResponse> {
    public final String districtCode;
    public final VolunteerActivity activity;

    public MandalResponseCallback(VolunteerActivity activity, String districtCode) {
        this.activity = activity;
        this.districtCode = districtCode;
    }

    @Override
    public final void onFailure(Call<ApiResponse> call, Throwable throwable) {
        // On a network or conversion failure, the progress dialog is dismissed only while the
        // activity is not finishing. A timeout then gets its own alert and every other error a
        // generic retry alert.
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }

        if (throwable instanceof SocketTimeoutException) {
            AlertDialogs.showAlert(activity, R.string.time_out, activity,
                    activity.getResources().getString(R.string.app_name));
        } else {
            AlertDialogs.showAlert(activity, R.string.please_retry, activity,
                    activity.getResources().getString(R.string.app_name));
        }
    }

    @Override
    public final void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        try {
            // Dismissed first so that it closes for every status; if anything below throws, the
            // catch block dismisses it again.
            activity.progressDialog.dismiss();

            ApiResponse body = response.body();
            // Status codes are compared as strings, ignoring case. A null body falls through every
            // branch to the toast, and a null status code throws and lands in the catch block.
            if (body != null && body.getStatusCode().equalsIgnoreCase("200")) {
                // A fresh list starts with the placeholder "Select", so spinner position i lines
                // up with mandalNames.get(i) and position 0 means nothing is chosen.
                activity.mandalNames = new ArrayList<>();
                activity.mandalNames.add("Select");
                // The map is shared with the activity and cleared in place rather than replaced,
                // so ids from an earlier reply do not linger.
                HashMap<String, String> mandalMap = activity.mandalIds;
                mandalMap.clear();

                // Names key the map, so two mandals with the same name both appear in the list but
                // resolve to the later id. For example, a list of A with id 11 and B with id 12
                // gives names [Select, A, B] and the map {A=11, B=12}; picking position 2 reads B
                // and yields 12.
                for (int i = 0; i < body.getMandalList().size(); i++) {
                    activity.mandalNames.add(body.getMandalList().get(i).getName());
                    mandalMap.put(body.getMandalList().get(i).getName(),
                            body.getMandalList().get(i).getId());
                }

                activity.mandalSpinner.setEnabled(true);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.mandalNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.mandalSpinner.setAdapter(adapter);
                activity.mandalSpinner.setTitle("Select Mandal");
                activity.mandalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        VolunteerActivity owner = MandalResponseCallback.this.activity;
                        // Any position above 0 is a real mandal, and its id is looked up through
                        // the name shown at that position.
                        if (i > 0) {
                            // Call Secretariat fetch
                            String selectedMandalId = owner.mandalIds.get(owner.mandalNames.get(i));
                            // Without a network only the alert is shown, but the spinner tag below
                            // is still set to the chosen id.
                            if (owner.isNetworkAvailable()) {
                                SubmitRequest request = new SubmitRequest();
                                // The stored version is sent only as its SHA-256 hash, next to the
                                // stored session.
                                String hashedVersion = owner.hashSha256(PreferenceStore.getInstance(owner).getVersion());
                                request.setVersion(hashedVersion);
                                request.setSession(PreferenceStore.getInstance(owner).getSession());
                                request.setMandalId(districtCode);
                                request.setMandalName(selectedMandalId);
                                request.fillDefaults();
                                // This dialog is dismissed by SecretariatResponseCallback when the
                                // secretariat reply or failure arrives.
                                owner.progressDialog.show();

                                ApiService api = RestAdapter.getService();
                                api.getSecretariats(request).enqueue(new SecretariatResponseCallback(owner));
                            } else {
                                AlertDialogs.showAlert(owner, R.string.no_internet, owner,
                                        owner.getResources().getString(R.string.app_name));
                            }
                            owner.mandalSpinner.setTag(owner.mandalIds.get(owner.mandalNames.get(i)));
                        } else {
                            // Returning to the placeholder disables the secretariat spinner,
                            // resets it to its first entry and marks the mandal tag "0", so no
                            // secretariat stays chosen for a cleared mandal.
                            owner.secretariatSpinner.setEnabled(false);
                            owner.secretariatSpinner.setSelection(0);
                            owner.mandalSpinner.setTag("0");
                        }
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> adapterView) { }
                });

            } else if (body != null && body.getStatusCode().equalsIgnoreCase("100")) {
                // Custom alert dialog showing error data
                Dialog dialogError = new Dialog(activity);
                dialogError.requestWindowFeature(32);
                dialogError.setContentView(R.layout.custom_alert_dialog);
                Button positive = dialogError.findViewById(R.id.positiveButton);
                Button cancel = dialogError.findViewById(R.id.negativeButton);
                // The cancel button gets a listener and is then hidden. The dialog can therefore
                // close only through the positive button's DialogActionHandler or by being
                // cancelled.
                cancel.setOnClickListener(new DismissClickListener(dialogError, 4));
                positive.setOnClickListener(new DialogActionHandler(activity, dialogError, 3));

                cancel.setVisibility(View.GONE);
                TextView title = dialogError.findViewById(R.id.tvTitle);
                TextView subtitle = dialogError.findViewById(R.id.tvContent);
                title.setText(activity.getResources().getString(R.string.app_name));
                subtitle.setText(response.body().getMessage());
                dialogError.setCancelable(true);
                dialogError.show();

            } else if (body != null && (body.getStatusCode().equalsIgnoreCase("300") ||
                    body.getStatusCode().equalsIgnoreCase("500") || body.getStatusCode().equalsIgnoreCase("600"))) {
                // Codes 300, 500 and 600 share one message dialog that is not cancelable and
                // closes only through its Ok button.
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(response.body().getMessage());
                alertDialog.setPositiveButton("Ok", new DismissDialogListener());
                alertDialog.show();

            } else {
                // Reached for a null body or any status code not handled above.
                Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            // Any exception while reading the reply is logged, the progress dialog is dismissed
            // again and a generic alert is shown, so a malformed reply does not escape the
            // callback.
            Log.i("VolunteerActivity", "" + exception.getMessage());
            activity.progressDialog.dismiss();
            AlertDialogs.showAlert(activity, R.string.something_went_wrong, activity,
                    activity.getResources().getString(R.string.app_name));
        }
    }
}
