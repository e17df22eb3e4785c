/*
 * Opens the system memory card settings screen from a dialog button of CaptureCameraActivity,
 * whichever button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorvevan.gswsattendance.CaptureCameraActivity;

public final class MemoryCardSettingsListener implements DialogInterface.OnClickListener {

    public final CaptureCameraActivity activity;

    public MemoryCardSettingsListener(CaptureCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent("android.settings.MEMORY_CARD_SETTINGS");
        // Request code 0 is what the activity's result handling receives when the user returns.
        activity.startActivityForResult(intent, 0);
    }
}
