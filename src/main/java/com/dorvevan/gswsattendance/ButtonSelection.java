/*
 * Lets the user pick who is marking attendance for the chosen secretariat, then forwards to
 * VolunteerActivity. onCreate copies the gp, secretariat and captured location extras into fields
 * and wires the cards: the secretariat card sets the employee type and forwards at once, while the
 * others card reveals a UID field whose submit button forwards only for twelve digits passing a
 * Verhoeff check. openVolunteerActivity reads those fields at call time, so they must be set
 * first. onBackPressed uses the stored GP details to choose between a logout prompt and
 * SecretariatSelection, and submitRequest sends the logout call and reports its reply.
 */
package com.dorvevan.gswsattendance;

import Interface.RestAdapter;

import validation.VerhoeffTables;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.dorvevan.R;

import app.core.AlertDialogHelper;
import app.core.PasswordMasker;
import app.core.PreferenceStore;

import app.listeners.DialogDismissListener;
import app.listeners.LoginRedirectClickListener;
import app.listeners.LogoutClickListener;

import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import models.ApiRequest;
import models.MessageResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;

public class ButtonSelection extends base.BaseActivity {
    public String gpCode;
    public CardView secretariatCard,othersCard;
    public String secretariatCode;
    public String latitude,longitude;
    /**
     * versionHash is filled only by submitRequest and stays null until a digest has been computed
     * there.
     */
    public String uidNumber,versionHash;
    public EditText uidInput;
    public Button submitButton;
    public TextView selectedGpText;
    public String employeeType;
    public String secretariatName;
    /**
     * Shown by submitRequest and dismissed by its network handlers or its outer catch.
     */
    public ProgressDialog progressDialog;
    /**
     * Rebuilt on every openVolunteerActivity call, so it holds only the most recent forwarding
     * intent.
     */
    public Intent volunteerIntent;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_selection);
        // A missing extra leaves its field null, and openVolunteerActivity forwards that null
        // unchanged.
        this.gpCode = getIntent().getStringExtra("gpCode");
        getIntent().getStringExtra("gpName");
        this.secretariatCode = getIntent().getStringExtra("secretariatCode");
        this.secretariatName = getIntent().getStringExtra("secretariatName");
        this.latitude = getIntent().getStringExtra("captured_latitude");
        this.longitude = getIntent().getStringExtra("captured_longitude");

        this.secretariatCard =  findViewById(R.id.secretariat);
        findViewById(R.id.volunteer);
        this.othersCard = findViewById(R.id.others);
        this.uidInput = findViewById(R.id.uidId);
        this.submitButton = findViewById(R.id.submitButton);
        this.selectedGpText = findViewById(R.id.selectedGpId);
        ProgressDialog progressDialog = new ProgressDialog(this);
        this.progressDialog = progressDialog;
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // Neither back nor an outside touch can close it, so it stays up until code dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // String concatenation prints a missing name as "null", so the label then reads "null
        // SECRETARIAT ".
        selectedGpText.setText(secretariatName + " SECRETARIAT ");
        PasswordMasker passwordMasker = new PasswordMasker();
        // The transformation only changes how the digits are drawn; getText still returns the
        // typed number, which the submit handler reads.
        uidInput.setTransformationMethod(passwordMasker);
        secretariatCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forwards immediately without reading the UID field, so uidNumber keeps whatever
                // submit last stored, or null if submit never ran.
                uidInput.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                employeeType = "secretariate";
                openVolunteerActivity(ButtonSelection.this);
            }
        });
        othersCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only reveals the entry; employeeType becomes "others" when submit is pressed,
                // not here.
                uidInput.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeeType = "others";
                uidNumber = uidInput.getText().toString();
                String uid = uidNumber;
                // matches() requires the whole text to be exactly twelve digits, so empty input,
                // spaces or an eleven-digit number fail before the checksum runs.
                boolean valid = Pattern.compile("\\d{12}").matcher(uid).matches();
                if (valid) {
                    // Verhoeff checksum over the digits in reverse order
                    int length = uid.length();
                    int[] digits = new int[length];
                    for (int i = 0; i < uid.length(); i++) {
                        // Parsing one character at a time is safe because the pattern has already
                        // guaranteed digits.
                        digits[i] = Integer.parseInt(uid.substring(i, i + 1));
                    }
                    int[] reversedDigits = new int[length];
                    for (int i = 0; i < length; i++) {
                        // Reversing puts the final check digit first: for "123456789012",
                        // reversedDigits[0] is 2 and reversedDigits[11] is 1.
                        reversedDigits[i] = digits[length - 1 - i];
                    }
                    int checksum = 0;
                    for (int i = 0; i < length; i++) {
                        // Each step mixes the running value with the digit permuted by its
                        // position, the permutation row cycling every eight positions; only a
                        // correct check digit brings the total back to 0.
                        checksum = VerhoeffTables.multiplicationTable[checksum][VerhoeffTables.permutationTable[i % 8][reversedDigits[i]]];
                    }
                    valid = checksum == 0;
                }
                if (valid) {
                    openVolunteerActivity(ButtonSelection.this);
                } else {
                    // Invalid input stays on this screen with the error on the field; nothing is
                    // forwarded.
                    uidInput.setError("Please enter correct Aadhaar number");
                }
            }
        });
    }

    /**
     * The logout reply handler; LoginRedirectClickListener reaches this screen through owner.
     */
    public abstract static class ResponseCallback implements Callback<MessageResponse> {
        /**
         * Final and set once in the constructor, so it always refers to the screen that sent the
         * request.
         */
        public final ButtonSelection owner;

        public ResponseCallback(ButtonSelection owner) {
            this.owner = owner;
        }
    }

    /**
     * Static and driven entirely by the screen's current fields, so the extras carry whatever
     * employeeType and uidNumber hold at the moment of the click.
     */
    public static void openVolunteerActivity(ButtonSelection selection) {
        selection.volunteerIntent = new Intent(selection, VolunteerActivity.class);
        selection.volunteerIntent.putExtra("gpCode", selection.gpCode);
        selection.volunteerIntent.putExtra("secretariatCode", selection.secretariatCode);
        // Values read under captured_latitude and captured_longitude are forwarded under the
        // shorter keys latitude and longitude.
        selection.volunteerIntent.putExtra("latitude", selection.latitude);
        selection.volunteerIntent.putExtra("longitude", selection.longitude);
        selection.volunteerIntent.putExtra("uidNumber", selection.uidNumber);
        selection.volunteerIntent.putExtra("employee_type", selection.employeeType);
        selection.volunteerIntent.putExtra("secretariatName", selection.secretariatName);
        selection.startActivity(selection.volunteerIntent);
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is never called, so back never just closes this screen; the stored
        // GP details pick one of three outcomes. Example: a single stored GP whose flag is "1",
        // compared case-insensitively, gets a logout prompt offering both Yes and No.
        if (PreferenceStore.getInstance(this).getGpDetails() != null && PreferenceStore.getInstance(this).getGpDetails().size() == 1 && PreferenceStore.getInstance(this).getGpDetails().get(0).getSelectionFlag().equalsIgnoreCase("1")) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(32);
            dialog.setContentView(R.layout.custom_alert_dialog);
            Button yesButton;
            Button noButton;
            yesButton = dialog.findViewById(R.id.positiveButton);
            noButton = dialog.findViewById(R.id.negativeButton);
            // These listeners get 0, while the Yes-only branch below passes 1 to the same listener
            // types.
            noButton.setOnClickListener(new DialogDismissListener(dialog, 0));
            yesButton.setOnClickListener(new LogoutClickListener(ButtonSelection.this, dialog, 0));
            noButton.setVisibility(View.VISIBLE);
            TextView titleTextView = dialog.findViewById(R.id.tvTitle);
            TextView contentTextView = dialog.findViewById(R.id.tvContent);
            titleTextView.setText(getResources().getString(R.string.app_name));
            contentTextView.setText(getResources().getString(R.string.logout));
            dialog.setCancelable(true);
            dialog.show();
        } else if (PreferenceStore.getInstance(this).getGpDetails() == null || PreferenceStore.getInstance(this).getGpDetails().size() != 1 || !PreferenceStore.getInstance(this).getGpDetails().get(0).getSelectionFlag().equalsIgnoreCase("0")) {
            // Reached for null details, a list whose size is not one, or a single GP whose flag is
            // neither "1" nor "0", such as "2".
            Intent intent = new Intent(this, SecretariatSelection.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, any screens above an existing
            // SecretariatSelection are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Only a single stored GP with flag "0" reaches here.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(32);
            dialog.setContentView(R.layout.custom_alert_dialog);
            Button yesButton;
            Button noButton;
            yesButton = dialog.findViewById(R.id.positiveButton);
            noButton = dialog.findViewById(R.id.negativeButton);
            noButton.setOnClickListener(new DialogDismissListener(dialog, 1));
            yesButton.setOnClickListener(new LogoutClickListener(ButtonSelection.this, dialog, 1));
            // View.GONE, so only Yes is offered. The dialog can still be cancelled because it
            // is cancelable.
            noButton.setVisibility(View.GONE);
            TextView titleTextView = dialog.findViewById(R.id.tvTitle);
            TextView contentTextView = dialog.findViewById(R.id.tvContent);
            titleTextView.setText(getResources().getString(R.string.app_name));
            contentTextView.setText(getResources().getString(R.string.logout));
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Builds the logout request from the stored username and session plus a hashed app version,
     * and posts it asynchronously. Without an active connection it only shows the no_internet
     * alert and sends nothing.
     */
    public final void submitRequest() {
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            try {
                // Shown before the request is built, so every later path, including the outer
                // catch, has a dialog to dismiss.
                this.progressDialog.show();
                ApiRequest request = new ApiRequest();
                request.setUsername(PreferenceStore.getInstance(this).getUsername());
                request.setSession(PreferenceStore.getInstance(this).getSession());
                String version = "2.2.1";
                try {
                    // SHA-256 of the version string as 64 hex digits
                    byte[] messageDigest = MessageDigest.getInstance("SHA-256").digest(version.getBytes());
                    for (byte b : messageDigest) {
                        // BigInteger with signum 1 reads the digest as an unsigned number and
                        // drops leading zero bytes; %064x pads them back, so a digest starting 00
                        // 1f prints as "001f..." rather than 62 digits. The loop recomputes the
                        // same string once per byte.
                        this.versionHash = String.format("%064x", new BigInteger(1, messageDigest));
                    }
                } catch (NoSuchAlgorithmException e) {
                }
                // If SHA-256 were unavailable, the empty catch above leaves versionHash as it was,
                // null on a first call, and that value is sent.
                request.setVersion(this.versionHash);
                request.prepare();
                new Gson().toJson(request);
                // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure
                // later on the main thread, so the handlers can update views.
                RestAdapter.getService().logout(request).enqueue(new ResponseCallback(this) {
                    @Override
                    public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                        try {
                            progressDialog.dismiss();
                            // Status codes arrive as strings and are compared case-insensitively:
                            // 200 and 300/500/600 open the custom dialog, 100 a plain alert,
                            // anything else a toast.
                            MessageResponse apiResponse = response.body();
                            if (apiResponse != null && apiResponse.getStatusCode().equalsIgnoreCase("200")) {
                                final Dialog dialog = new Dialog(ButtonSelection.this);
                                dialog.requestWindowFeature(32);
                                dialog.setContentView(R.layout.custom_alert_dialog);
                                Button yesButton = dialog.findViewById(R.id.positiveButton);
                                Button noButton = dialog.findViewById(R.id.negativeButton);
                                noButton.setOnClickListener(new DialogDismissListener(dialog, 2));
                                // this here is the callback object, not the activity, so the
                                // listener receives the ResponseCallback and its owner; the 200
                                // branch passes 0 and the 300/500/600 branch passes 1.
                                yesButton.setOnClickListener(new LoginRedirectClickListener(this, dialog, 0));
                                noButton.setVisibility(View.GONE);
                                TextView titleTextView = dialog.findViewById(R.id.tvTitle);
                                TextView contentTextView = dialog.findViewById(R.id.tvContent);
                                titleTextView.setText(getResources().getString(R.string.app_name));
                                contentTextView.setText(apiResponse.getMessage());
                                dialog.setCancelable(true);
                                dialog.show();
                            } else if (apiResponse != null && (apiResponse.getStatusCode().equalsIgnoreCase("300") || apiResponse.getStatusCode().equalsIgnoreCase("500") || apiResponse.getStatusCode().equalsIgnoreCase("600"))) {
                                final Dialog dialog = new Dialog(ButtonSelection.this);
                                dialog.requestWindowFeature(32);
                                dialog.setContentView(R.layout.custom_alert_dialog);
                                Button yesButton = dialog.findViewById(R.id.positiveButton);
                                Button noButton = dialog.findViewById(R.id.negativeButton);
                                noButton.setOnClickListener(new DialogDismissListener(dialog, 3));
                                yesButton.setOnClickListener(new LoginRedirectClickListener(this, dialog, 1));
                                noButton.setVisibility(View.GONE);
                                TextView titleTextView = dialog.findViewById(R.id.tvTitle);
                                TextView contentTextView = dialog.findViewById(R.id.tvContent);
                                titleTextView.setText(getResources().getString(R.string.app_name));
                                contentTextView.setText(apiResponse.getMessage());
                                dialog.setCancelable(true);
                                dialog.show();
                            } else if (apiResponse != null && apiResponse.getStatusCode().equalsIgnoreCase("100")) {
                                // Code 100 shows the server's message in a plain alert with no
                                // redirect.
                                AlertDialogHelper.show(ButtonSelection.this, ButtonSelection.this.getResources().getString(R.string.app_name), apiResponse.getMessage());
                            } else {
                                // A null body also ends up here, where response.body() throws; the
                                // catch below then shows the generic alert instead of the toast.
                                Toast.makeText(ButtonSelection.this, "Something went wrong, please close app and restart. " + response.body().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any exception from the status checks or dialog building lands here,
                            // including a null status code; the progress dialog is dismissed only
                            // while the activity is not finishing.
                            Log.i("Constraints", "" + e.getMessage());
                            if (!ButtonSelection.this.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            AlertDialogHelper.show(ButtonSelection.this, ButtonSelection.this.getResources().getString(R.string.app_name), ButtonSelection.this.getResources().getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageResponse> call, Throwable error) {
                        if (!ButtonSelection.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // A timeout gets its own time_out message; every other failure gets
                        // please_retry.
                        if (error instanceof SocketTimeoutException) {
                            AlertDialogHelper.show(ButtonSelection.this, ButtonSelection.this.getResources().getString(R.string.app_name), ButtonSelection.this.getResources().getString(R.string.time_out));
                            return;
                        }
                        AlertDialogHelper.show(ButtonSelection.this, ButtonSelection.this.getResources().getString(R.string.app_name), ButtonSelection.this.getResources().getString(R.string.please_retry));
                    }
                });
            } catch (Exception e) {
                // Catches failures while building or enqueueing the request, before any callback
                // exists, so it must dismiss the dialog itself.
                Log.i("Constraints", "" + e.getMessage());
                this.progressDialog.dismiss();
                AlertDialogHelper.show(this, getResources().getString(R.string.app_name), getResources().getString(R.string.something_went_wrong));
            }
        } else {
            AlertDialogHelper.show(this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_internet));
        }
    }
}
