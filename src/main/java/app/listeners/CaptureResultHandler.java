/*
 * Takes the outcome of a face photo capture and writes it into FaceRegisterActivity's fields. A
 * nonzero mode means the capture failed, so it only shows a warning. Mode 0 takes the emitted
 * object as a Bitmap, Base64-encodes it into pendingValue, then files it under the slot named by
 * captureStage. Filling all three slots turns on the submit button, and each success is then
 * passed to processFaceImage. All state lives on the activity; this handler keeps only its mode
 * and activity reference.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.FaceRegisterActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.dialogs.AlertDialogs;
import io.reactivex.rxjava3.functions.Consumer;

public final class CaptureResultHandler implements Consumer<Object> {
    /**
     * Only the zero test matters: 0 handles a captured bitmap, and any other value handles a
     * failure whose object is ignored.
     */
    public final int mode;
    public final FaceRegisterActivity activity;

    public CaptureResultHandler(FaceRegisterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        if (mode != 0) {
            // capture failed: close the progress dialog and ask the user to hold still
            // Dismissing is skipped once the activity is finishing, and also when the progress
            // dialog is not showing.
            if (!activity.isFinishing() && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // The same text and dialog are built for a processFaceImage failure below; only the
            // mode given to DialogDismissListener differs (10 here, 6 there).
            String string = activity.getString(R.string.dont_move_while_capturing_photo);
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(32);
            dialog.setContentView(R.layout.custom_alert_dialog_new);
            ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert))
                    .setText(string);
            dialog.setCancelable(false);
            if (!activity.isFinishing()) {
                dialog.show();
            }
            ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
            ImageView noButton = (ImageView) dialog.findViewById(R.id.no);
            // Only the "no" button remains. The dialog is not cancelable, so that button is the
            // only way to close it.
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(new DialogDismissListener(dialog, 10));
        } else {
            // In this branch obj must be a Bitmap; anything else fails this cast with
            // ClassCastException.
            Bitmap bitmap = (Bitmap) obj;
            Bitmap drawableBitmap = new BitmapDrawable(activity.getResources(), bitmap).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100, the highest setting, written into an in-memory buffer.
            drawableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            // Base64.DEFAULT wraps the output with line breaks. pendingValue is written before the
            // stage check, so it is set even when captureStage matches no slot.
            activity.pendingValue = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // Unlike the failure branch, the progress dialog is dismissed without first checking
            // isShowing.
            if (!activity.isFinishing()) {
                activity.progressDialog.dismiss();
            }
            // captureStage selects the slot, ignoring case ("First" also matches); a value other
            // than first, second or third fills no slot but still reaches processFaceImage.
            if (activity.captureStage.equalsIgnoreCase("first")) {
                activity.captureImageView1.setBackground(null);
                activity.captureImageView1.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                // firstBitmap, secondBitmap and thirdBitmap are the fields the submit check below
                // tests.
                activity.firstBitmap = bitmap;
                activity.extraField1 = activity.pendingValue;
                // The first stage copies latitude into firstImageId and longitude into
                // secondImageId. The third stage copies them into firstImageSource and
                // secondImageSource, which submit sends.
                activity.firstImageId = activity.latitude;
                activity.secondImageId = activity.longitude;
                activity.cameraLabel1.setText("Retake Image");
            } else if (activity.captureStage.equalsIgnoreCase("second")) {
                activity.captureImageView2.setBackground(null);
                activity.captureImageView2.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                activity.secondBitmap = bitmap;
                activity.extraField2 = activity.pendingValue;
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                activity.cameraLabel2.setText("Retake Image");
            } else if (activity.captureStage.equalsIgnoreCase("third")) {
                activity.captureImageView3.setBackground(null);
                activity.captureImageView3.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                activity.thirdBitmap = bitmap;
                activity.extraField3 = activity.pendingValue;
                activity.firstImageSource = activity.latitude;
                activity.secondImageSource = activity.longitude;
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                activity.cameraLabel3.setText("Retake Image");
            }
            // all three images captured: enable submitting
            if (activity.firstBitmap != null && activity.secondBitmap != null && activity.thirdBitmap != null) {
                // Submit is only ever enabled here. DialogClickHandler's retake paths turn it off.
                // Example: after the first and third captures it stays off until the second is
                // also taken.
                activity.submitButton.setEnabled(true);
                activity.submitButton.setBackgroundColor(activity.getResources().getColor(R.color.voilet));
                activity.submitButton.setTextColor(Color.WHITE);
            }
            // The slot is filled before this call, so a failure here leaves the new image and its
            // Base64 in place and only shows the warning.
            try {
                activity.processFaceImage(bitmap);
            } catch (Exception e) {
                String string = activity.getString(R.string.dont_move_while_capturing_photo);
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(32);
                dialog.setContentView(R.layout.custom_alert_dialog_new);
                ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert))
                        .setText(string);
                dialog.setCancelable(false);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
                ImageView noButton = (ImageView) dialog.findViewById(R.id.no);
                yesButton.setVisibility(View.GONE);
                noButton.setVisibility(View.VISIBLE);
                noButton.setOnClickListener(new DialogDismissListener(dialog, 6));
            }
        }
    }
}
