/*
 * Handles taps on the three face slots of FaceRegisterActivity by reading and writing the
 * activity's public state directly: captureStage, extraField1 to extraField3, the image views, the
 * submit button and isCaptureEnabled. A tap refuses with an alert, asks to confirm a recapture and
 * hands off to DialogClickHandler, or clears its slot and starts a capture. Slots one and two go
 * to showEyeContactDialog. Slot three first asks for the fine-location permission, so its capture
 * continues in SinglePermissionListener.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.karumi.dexter.Dexter;

import app.dialogs.AlertDialogs;

/**
 * Click handler for the three face capture slots on the registration screen. Index 0 picks the
 * first slot, index 1 the second and any other value the third. extraField1, extraField2 and
 * extraField3 are empty while their slot has no capture, and later slots require earlier ones.
 */
public final class FaceSlotClickListener implements View.OnClickListener {

    /**
     * Fixed for each listener, so every slot view has its own instance, and it picks the switch
     * branch on every click.
     */
    public final int index;
    public final FaceRegisterActivity activity;

    public FaceSlotClickListener(FaceRegisterActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Every path that starts a capture disables submit and sets isCaptureEnabled, so submit
        // stays off until something enables it again.
        switch (index) {
            case 0: {
                // captureStage is set before any check, so it changes even when the click is then
                // refused.
                activity.captureStage = "first";
                // No first image yet: the eye-contact dialog leads straight to a capture.
                if (activity.extraField1.length() == 0) {
                    // The first slot is already empty here, so nothing is cleared before the
                    // eye-contact step opens.
                    activity.showEyeContactDialog();

                    // Submit is greyed out with the voilet_light background and light_black text.
                    // The same three calls repeat in every capture branch, so a colour change must
                    // be made in each copy.
                    activity.submitButton.setEnabled(false);
                    activity.submitButton.setBackgroundColor(activity.getResources().getColor(R.color.voilet_light));
                    activity.submitButton.setTextColor(activity.getResources().getColor(R.color.light_black));

                    activity.isCaptureEnabled = true;
                    activity.extraField1 = "";
                } else if (activity.extraField2.length() > 0 && activity.extraField3.length() > 0) {
                    String string = activity.getString(R.string.if_you_want_to_recapture);
                    Dialog alertDialog = new Dialog(activity);
                    alertDialog.requestWindowFeature(32);
                    alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ImageView yesButton = alertDialog.findViewById(R.id.yes);
                    TextView textView = (TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8, yesButton, R.id.content_alert);
                    textView.setText(string);
                    alertDialog.setCancelable(false);
                    // Dialogs are shown only while the activity is not finishing, because showing
                    // one then can fail on a stale window token.
                    if (!activity.isFinishing()) {
                        alertDialog.show();
                    }
                    // yes is looked up again. findViewById returns the same view as yesButton, so
                    // the handler set next replaces the dismiss listener the helper attached.
                    ImageView confirmButton = alertDialog.findViewById(R.id.yes);
                    ImageView noButton = alertDialog.findViewById(R.id.no);
                    // Each confirmation branch passes its own pair of modes: 2 and 7 here, 3 and 8
                    // and then 4 and 9 below. These numbers are the only thing that tells the two
                    // handlers which branch they came from.
                    confirmButton.setOnClickListener(new DialogClickHandler(activity, alertDialog, 2));
                    noButton.setOnClickListener(new DialogDismissListener(alertDialog, 7));
                } else if (activity.extraField2.length() > 0) {
                    // Same confirmation dialog as the branch above, built anew; only the message
                    // string and the handler modes differ among the three branches.
                    String string = activity.getString(R.string.if_you_want_to_recapture_first_image);
                    Dialog alertDialog = new Dialog(activity);
                    alertDialog.requestWindowFeature(32);
                    alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ImageView yesButton = alertDialog.findViewById(R.id.yes);
                    TextView textView = (TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8, yesButton, R.id.content_alert);
                    textView.setText(string);
                    alertDialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        alertDialog.show();
                    }
                    ImageView confirmButton = alertDialog.findViewById(R.id.yes);
                    ImageView noButton = alertDialog.findViewById(R.id.no);
                    confirmButton.setOnClickListener(new DialogClickHandler(activity, alertDialog, 3));
                    noButton.setOnClickListener(new DialogDismissListener(alertDialog, 8));
                } else if (activity.extraField3.length() > 0) {
                    String string = activity.getString(R.string.if_you_want_to_recapture_first_image_then_third_image);
                    Dialog alertDialog = new Dialog(activity);
                    alertDialog.requestWindowFeature(32);
                    alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ImageView yesButton = alertDialog.findViewById(R.id.yes);
                    TextView textView = (TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8, yesButton, R.id.content_alert);
                    textView.setText(string);
                    alertDialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        alertDialog.show();
                    }
                    ImageView confirmButton = alertDialog.findViewById(R.id.yes);
                    ImageView noButton = alertDialog.findViewById(R.id.no);
                    confirmButton.setOnClickListener(new DialogClickHandler(activity, alertDialog, 4));
                    noButton.setOnClickListener(new DialogDismissListener(alertDialog, 9));
                } else {
                    // Only the first image exists. It is cleared and recaptured without a
                    // confirmation dialog, and firstImageId and secondImageId are cleared with it.
                    activity.captureImageView1.setImageDrawable(activity.getDrawable(R.drawable.user));
                    // The first image view falls back to the placeholder drawable, and its label
                    // switches to the retake text.
                    activity.cameraLabel1.setText("Retake Image");

                    // firstBitmap is set to null along with the stored value, so the activity
                    // keeps no reference to the old capture.
                    activity.firstBitmap = null;
                    activity.extraField1 = "";
                    activity.firstImageId = "";
                    activity.secondImageId = "";

                    activity.submitButton.setEnabled(false);
                    activity.submitButton.setBackgroundColor(activity.getResources().getColor(R.color.voilet_light));
                    activity.submitButton.setTextColor(activity.getResources().getColor(R.color.light_black));

                    activity.isCaptureEnabled = true;
                    activity.extraField1 = "";
                    activity.showEyeContactDialog();
                }
                break;
            }
            case 1: {
                // The second slot needs the first image. Without it only a message is shown and
                // nothing is reset.
                activity.captureStage = "second";
                // Example: a tap on slot two while extraField1 is empty only shows the
                // please-capture-first alert, yet captureStage is already "second".
                if (activity.extraField1.length() == 0) {
                    String string = activity.getString(R.string.please_capture_first_image);
                    Dialog customAlertDialog = new Dialog(activity);
                    customAlertDialog.requestWindowFeature(32);
                    customAlertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ImageView yesButton = customAlertDialog.findViewById(R.id.yes);
                    TextView contentAlert = (TextView) AlertDialogs.attachDismissAndFind(customAlertDialog, 8, yesButton, R.id.content_alert);
                    contentAlert.setText(string);
                    customAlertDialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        customAlertDialog.show();
                    }
                } else {
                    // The first image exists here, so the second slot is cleared and recaptured
                    // without confirmation even if it already held an image, and a filled third
                    // slot is kept.
                    activity.submitButton.setEnabled(false);
                    activity.submitButton.setBackgroundColor(activity.getResources().getColor(R.color.voilet_light));
                    activity.submitButton.setTextColor(activity.getResources().getColor(R.color.light_black));

                    // Only extraField2 is cleared; the first image stays.
                    activity.isCaptureEnabled = true;
                    activity.extraField2 = "";
                    activity.showEyeContactDialog();
                }
                break;
            }
            default: {
                // Case 2
                activity.captureStage = "third";
                // The third slot needs both earlier images. They are checked in order, so the
                // message names the first one missing.
                if (activity.extraField1.length() == 0) {
                    // Same message as slot two's missing-first case, so both slots show one text
                    // for it.
                    String string = activity.getString(R.string.please_capture_first_image);
                    Dialog customAlertDialog = new Dialog(activity);
                    customAlertDialog.requestWindowFeature(32);
                    customAlertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ImageView yesButton = customAlertDialog.findViewById(R.id.yes);
                    TextView contentAlert = (TextView) AlertDialogs.attachDismissAndFind(customAlertDialog, 8, yesButton, R.id.content_alert);
                    contentAlert.setText(string);
                    customAlertDialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        customAlertDialog.show();
                    }
                } else if (activity.extraField2.length() == 0) {
                    // A separate string is used for a missing second image, which only appears
                    // once the first image exists.
                    String string = activity.getString(R.string.please_caoture_first_image_1);
                    Dialog customAlertDialog = new Dialog(activity);
                    customAlertDialog.requestWindowFeature(32);
                    customAlertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ImageView yesButton = customAlertDialog.findViewById(R.id.yes);
                    TextView contentAlert = (TextView) AlertDialogs.attachDismissAndFind(customAlertDialog, 8, yesButton, R.id.content_alert);
                    contentAlert.setText(string);
                    customAlertDialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        customAlertDialog.show();
                    }
                } else {
                    // Both earlier images exist, so the third slot is cleared without
                    // confirmation, as slot two is.
                    activity.submitButton.setEnabled(false);
                    activity.submitButton.setBackgroundColor(activity.getResources().getColor(R.color.voilet_light));
                    activity.submitButton.setTextColor(activity.getResources().getColor(R.color.light_black));

                    activity.isCaptureEnabled = true;
                    activity.extraField3 = "";

                    // The spinner goes up before the permission check, so it stays visible until
                    // something dismisses it. SinglePermissionListener receives the fine-location
                    // outcome.
                    activity.progressDialog.setMessage(activity.getString(R.string.fetching_location_please_wait));
                    activity.progressDialog.show();

                    // Dexter's check is asynchronous, so onClick returns with the spinner showing
                    // and submit disabled, and the rest of the third capture runs from the
                    // permission callbacks.
                    Dexter.withContext(activity).withPermission("android.permission.ACCESS_FINE_LOCATION").withListener(new SinglePermissionListener(activity)).check();
                }
                break;
            }
        }
    }
}
