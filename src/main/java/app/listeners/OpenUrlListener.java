package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorvevan.gswsattendance.LoginActivityCallback;

import model.AttendanceResponse;
import app.attendance.model.SubmitResponse;

import retrofit2.Response;

/**
 * An instance of {@code OpenUrlListener} handles the {@link View.OnClickListener} action
 * to dismiss the associated {@link Dialog} and open a URL with an {@code ACTION_VIEW} intent.
 *
 * <p>This listener handles two usages:</p>
 * <ul>
 *   <li>{@code caseIndex == 0}: the host is a {@link LoginActivityCallback} and the URL comes from an {@link AttendanceResponse}.</li>
 *   <li>Any other value: the host is the VolunteerActivity and the URL comes from a {@link SubmitResponse} wrapped inside a {@link Response}.</li>
 * </ul>
 *
 */
public final class OpenUrlListener implements View.OnClickListener {
    public final int caseIndex;
    public final Object host;
    public final Object payload;
    public final Dialog dialog;

    /**
     * Constructs the listener with a generic object that wraps either an {@link AttendanceResponse}
     * or a {@link Response} carrying a {@link SubmitResponse}, and a dialog to be dismissed upon action.
     *
     * @param host the login callback, or the activity, that starts the intent
     * @param dialog the dialog to dismiss when the action is triggered
     * @param payload a generic object wrapping the actual data required for the URL action
     * @param caseIndex the identifier for which data to use (0 = AttendanceResponse, other = Response of SubmitResponse)
     */
    public OpenUrlListener(Object host,Dialog dialog,Object payload,int caseIndex) {
        this.caseIndex = caseIndex;
        this.host = host;
        this.dialog = dialog;
        this.payload = payload;

    }

    @Override
    public void onClick(View v) {
        // caseIndex must match the other arguments. Value 0 needs a LoginActivityCallback host and
        // an AttendanceResponse payload; other values need an Activity and a
        // Response. Otherwise the casts throw at click time.
        switch (caseIndex) {
            case 0 -> {
                LoginActivityCallback loginCallback = (LoginActivityCallback) host;
                AttendanceResponse response = (AttendanceResponse) payload;
                dialog.dismiss();

                    // If no installed app handles the URL, startActivity throws
                    // ActivityNotFoundException after the dialog is already closed.
                    Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(response.getUrl()));
                    loginCallback.activity.startActivity(intent);
            }
            default -> {
                Activity volunteerActivity = (Activity) host;
                Response response = (Response) payload;
                dialog.dismiss();

                    // response.body() must be a non-null SubmitResponse here; a null body throws on
                    // getUrl.
                    Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(((SubmitResponse) response.body()).getUrl()));
                    volunteerActivity.startActivity(intent);
            }
        }
    }
}
