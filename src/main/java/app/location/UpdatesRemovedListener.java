/*
 * A completion listener that does nothing, so the outcome of removing location updates, success or
 * failure, is ignored.
 */
package app.location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion of removeLocationUpdates; nothing follows it.
 */
public final class UpdatesRemovedListener implements OnCompleteListener<Void> {
    @Override
    public final void onComplete(Task<Void> task) {
    }
}
