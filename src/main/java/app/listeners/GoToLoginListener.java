package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorvevan.gswsattendance.LoginActivity;

/**
 * An instance of {@code GoToLoginListener} dismisses the given {@link Dialog} and navigates to the
 * {@link LoginActivity} from the activity held by a {@link VolunteerResponseCallback}.<br>
 * Every value of the case flag performs the same navigation.
 * <p><strong>Note:</strong> The activity stack is cleared using {@link Intent#FLAG_ACTIVITY_CLEAR_TOP}.</p>
 *
 */
public final class GoToLoginListener implements View.OnClickListener {
    public final VolunteerResponseCallback callback;
    public final Dialog dialog;
    public final int caseIndex;

    /**
     * Constructs a {@code GoToLoginListener} to handle navigation to {@link LoginActivity}.
     *
     * @param callback  the {@link VolunteerResponseCallback} whose activity starts the navigation
     * @param dialog    the {@link Dialog} that should be dismissed upon navigation
     * @param caseIndex the variant of this listener; all variants behave the same
     */
    public GoToLoginListener(VolunteerResponseCallback callback, Dialog dialog, int caseIndex) {
        this.callback = callback;
        this.dialog = dialog;
        this.caseIndex = caseIndex;
    }

    @Override
    public void onClick(View v) {
        // Both branches do the same thing, and default covers every non-zero caseIndex.
        switch (caseIndex) {
            case 0:
                // The dialog is dismissed before navigating, so it is closed before its activity
                // is covered.
                dialog.dismiss();
                Intent intent = new Intent(callback.activity, LoginActivity.class);
                // setFlags replaces all flags with CLEAR_TOP. If LoginActivity is already in the
                // task, the activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.activity.startActivity(intent);
                return;
            default:
                dialog.dismiss();
                Intent defaultIntent = new Intent(callback.activity, LoginActivity.class);
                defaultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.activity.startActivity(defaultIntent);
                return;
        }
    }
}
