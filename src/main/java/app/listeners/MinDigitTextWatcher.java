/*
 * Rejects a pincode whose first digit is below 5. On each change it reads the VolunteerActivity's
 * pincode field, and when that field holds exactly one character that parses to 0 through 4, it
 * empties the field.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorvevan.gswsattendance.VolunteerActivity;

public final class MinDigitTextWatcher implements TextWatcher {
    public final VolunteerActivity activity;

    public MinDigitTextWatcher(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) { }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // A first digit below 5 is cleared
        if (activity.pincodeInput.getText().toString().length() == 1 && Integer.parseInt(activity.pincodeInput.getText().toString()) < 5) {
            // Clearing re-enters this watcher with empty text, where the length check fails, so it
            // does not loop; typing "3" leaves an empty field while "5" stays.
            activity.pincodeInput.setText("");
        }
    }
}
