package app.listeners;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.dorvevan.gswsattendance.VolunteerActivity;

/**
 * An instance of {@code VolunteerItemSelectListener} implements the {@link DialogInterface.OnClickListener}
 * to handle item selection events in a dialog containing a location list.
 *
 * <p>When an item is selected in the dialog, this listener:</p>
 * <ol>
 *   <li>Retrieves the selected item from the provided {@link ArrayAdapter}.</li>
 *   <li>Looks up the corresponding location code in the {@code locationCodeMap} map using that item.</li>
 *   <li>Stores the selected location code in {@code selectedLocationCode}.</li>
 *   <li>Invokes {@code fetchCurrentLocation()} on the activity.</li>
 * </ol>
 *
 */
public final class VolunteerItemSelectListener implements DialogInterface.OnClickListener {
    public final VolunteerActivity activity;
    public final ArrayAdapter adapter;

    /**
     * Constructs the listener for handling volunteer item selection.
     *
     * @param activity the {@link VolunteerActivity} instance
     * @param adapter  the {@link ArrayAdapter} used to display the volunteer list in the dialog
     */
    public VolunteerItemSelectListener(VolunteerActivity activity, ArrayAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the tapped position in the adapter. The item there must be a String, or the
        // cast throws.
        String item = (String) adapter.getItem(which);
        // The selection is stored before fetchCurrentLocation runs, so that method reads the new
        // value through the activity.
        activity.selectedLocationCode = activity.locationCodeMap.get(item);
        activity.fetchCurrentLocation();
    }
}
