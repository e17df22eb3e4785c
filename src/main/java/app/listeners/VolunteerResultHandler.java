/*
 * Handles a value from an RxJava stream for VolunteerActivity, with the constructor's mode
 * deciding how it is read. In mode 0 the value is a captured face Bitmap. The loading dialog is
 * closed, recognizeFace fills the activity's faceEmbedding, and that embedding is measured against
 * reference embeddings A, B and C in order; attendance is submitted on the first that is close
 * enough. No match, an exception during that work, or any other mode each end in a non-cancelable
 * alert built from custom_alert_dialog_new with only its no button visible.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.core.EuclideanDistance;
import app.dialogs.AlertDialogs;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.ByteArrayOutputStream;

public final class VolunteerResultHandler implements Consumer<Object> {

    /**
     * Mode 0 reads the consumed value as a captured Bitmap; every other mode ignores the value and
     * shows the do-not-move alert.
     */
    public final int mode;
    public final VolunteerActivity volunteer;

    public VolunteerResultHandler(VolunteerActivity volunteer, int mode) {
        this.mode = mode;
        this.volunteer = volunteer;
    }

    @Override
    public final void accept(Object result) {
        switch (mode) {
            case 0: {
                // The cast runs outside the try, so a value that is not a Bitmap throws to the
                // caller instead of reaching the catch below.
                Bitmap bitmap = (Bitmap) result;
                try {
                    Bitmap drawableBitmap = new BitmapDrawable(volunteer.getResources(), bitmap).getBitmap();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    drawableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byteArrayOutputStream.toByteArray();
                    // Dismissed only while the activity is not finishing and the dialog is up, so
                    // this step is skipped for a closing screen.
                    if (!volunteer.isFinishing() && volunteer.loadingDialog.isShowing()) {
                        volunteer.loadingDialog.dismiss();
                    }
                    // Runs before the distance checks below, which read faceEmbedding.
                    volunteer.recognizeFace(bitmap);
                    // A face matches when it is close enough to any of the three stored embeddings; an empty
                    // stored embedding (a failed extraction) matches nothing
                    if (volunteer.referenceEmbeddingA.length > 0 && EuclideanDistance.distance(volunteer.referenceEmbeddingA, volunteer.faceEmbedding) <= 0.75) {
                        // The bound is inclusive, so a distance of exactly 0.75 counts as a match.
                        // Checking stops at the first match, so the submit runs at most once.
                        volunteer.submitAttendanceData();
                    } else if (volunteer.referenceEmbeddingB.length > 0 && EuclideanDistance.distance(volunteer.referenceEmbeddingB, volunteer.faceEmbedding) <= 0.75) {
                        // With distances of 0.9 to A and 0.7 to B, this branch submits and C is
                        // never measured.
                        volunteer.submitAttendanceData();
                    } else if (volunteer.referenceEmbeddingC.length > 0 && EuclideanDistance.distance(volunteer.referenceEmbeddingC, volunteer.faceEmbedding) <= 0.75) {
                        volunteer.submitAttendanceData();
                    } else {
                        // Reached when no non-empty reference lies within 0.75, which includes the
                        // case where all three are empty.
                        String message = volunteer.getString(R.string.face_auth_failed);
                        Dialog dialog = new Dialog(volunteer);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog_new);
                        ImageView imageView = dialog.findViewById(R.id.yes);
                        // This dismiss handler sits on the yes image, which is hidden below, so
                        // only the no button is left visible to close the alert.
                        imageView.setOnClickListener(new DismissClickListener(dialog, 8));
                        ((TextView) dialog.findViewById(R.id.content_alert)).setText(message);
                        dialog.setCancelable(false);
                        // The dialog is shown only while the activity is not finishing, but its
                        // buttons are set up either way.
                        if (!volunteer.isFinishing()) {
                            dialog.show();
                        }
                        ImageView yes = dialog.findViewById(R.id.yes);
                        ImageView no = dialog.findViewById(R.id.no);
                        yes.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                        no.setOnClickListener(new DialogDismissListener(dialog, 27));
                    }
                } catch (Exception unused) {
                    // Any exception from compressing, recognizing, measuring or submitting ends
                    // here; if it came before the dismiss above, the loading dialog also stays
                    // open.
                    String message = volunteer.getString(R.string.dont_move_while_capturing_photo);
                    Dialog dialog = new Dialog(volunteer);
                    dialog.requestWindowFeature(32);
                    dialog.setContentView(R.layout.custom_alert_dialog_new);
                    ImageView imageView = dialog.findViewById(R.id.yes);
                    ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, imageView, R.id.content_alert)).setText(message);
                    dialog.setCancelable(false);
                    if (!volunteer.isFinishing()) {
                        dialog.show();
                    }
                    ImageView yes = dialog.findViewById(R.id.yes);
                    ImageView no = dialog.findViewById(R.id.no);
                    yes.setVisibility(View.GONE);
                    no.setVisibility(View.VISIBLE);
                    no.setOnClickListener(new DialogDismissListener(dialog, 28));
                }
                break;
            }
            default:
                // The consumed value is not read here. The loading dialog is closed first, then
                // the same do-not-move alert as in the catch above is shown.
                VolunteerActivity context = this.volunteer;
                if (!context.isFinishing() && context.loadingDialog.isShowing()) {
                    context.loadingDialog.dismiss();
                }
                String message = context.getString(R.string.dont_move_while_capturing_photo);
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(32);
                dialog.setContentView(R.layout.custom_alert_dialog_new);
                ImageView imageView = dialog.findViewById(R.id.yes);
                ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, imageView, R.id.content_alert)).setText(message);
                dialog.setCancelable(false);
                if (!context.isFinishing()) {
                    dialog.show();
                }
                ImageView yes = dialog.findViewById(R.id.yes);
                ImageView no = dialog.findViewById(R.id.no);
                yes.setVisibility(View.GONE);
                no.setVisibility(View.VISIBLE);
                no.setOnClickListener(new DialogDismissListener(dialog, 29));
                break;
        }
    }
}
