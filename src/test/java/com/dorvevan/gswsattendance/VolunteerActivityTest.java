/*
 * Exercises VolunteerActivity, the per-secretariat employee attendance screen, against an
 * AttendanceServer started for each test and stopped afterwards. Most tests seed PreferenceStore
 * with a real server login, open the screen with fixed extras and wait for the employee adapter.
 * Helpers then walk the Auth flow step by step: automatic time settings, a work-location chooser,
 * a location fix, a capture dialog, a simulated device or camera result, and the server's
 * confirmation. After the confirmation the list is rebuilt with a new adapter instance. Background
 * work is always awaited by polling with main-looper idling, never by a single fixed sleep.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevan.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import Interface.RestAdapter;
import app.attendance.model.Employee;
import app.core.PreferenceStore;
import model.AttendanceResponse;
import model.LoginRequest;
import stub.server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class VolunteerActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so each test talks to its own server instance.
     */
    private AttendanceServer server;

    @Before
    public void setUp() throws Exception {
        server = AttendanceServer.start(0);
        // Drops the static store reference so each test seeds its own login values.
        PreferenceStore.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through the server and stores the reply the way LoginActivity does. */
    private void login(String user, String password) throws Exception {
        // The reply supplies the session, accuracy, designation and GP details. Every stored
        // value, including the fixed version and the user name, which is also used as user_id, is
        // passed through RestAdapter.encode. The GP details are stored as their Gson JSON. commit
        // writes synchronously, so a screen opened next can read them.
        AttendanceResponse reply = serverLogin(user, password);
        // The store needs a Context, and an activity that has been built but not created serves
        // that purpose.
        PreferenceStore store = PreferenceStore.getInstance(Robolectric.buildActivity(Activity.class).get());
        store.editor.putString("VERSION", RestAdapter.encode("2.2.1"))
                .putString("username", RestAdapter.encode(user))
                .putString("user_id", RestAdapter.encode(user))
                .putString("session", RestAdapter.encode(reply.getSession()))
                .putString("accuracy", RestAdapter.encode(reply.getAccuracy()))
                .putString("DESIGNATION", RestAdapter.encode(reply.getDesignation()))
                .putString("GPDETAILS", RestAdapter.encode(new Gson().toJson(reply.getGpDetails()))).commit();
    }

    /** Logs in at the server as LoginActivity asks it to, and returns the reply. */
    static AttendanceResponse serverLogin(String user, String password) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setUsername(user);
        // Both the password and the app version are sent as SHA-256 hex strings, not as plain
        // text.
        request.setPassword(sha256(password));
        request.setVersion(sha256("2.2.1"));
        request.prepare();
        // execute makes the call synchronously on the test thread; body is null if the server
        // answers with a non-success status.
        return RestAdapter.getService().login(request).execute().body();
    }

    /** Registers sec_single's face at the server, with placeholder images. */
    static void serverRegisterFace() throws Exception {
        models.FaceRegisterRequest face = new models.FaceRegisterRequest();
        face.setUserName("sec_single");
        // This uid is the one the first row of the single-secretariat list passes to
        // FaceRegisterActivity, so the face match in aiFaceMatchRecordsTheInTime applies to that
        // row.
        face.setEmployeeUid("234567890124");
        face.setExtraField1("AAAA");
        face.setExtraField2("AAAA");
        face.setExtraField3("AAAA");
        face.setDefaults();
        RestAdapter.getService().registerFace(face).execute();
    }

    static String sha256(String s) throws Exception {
        // BigInteger with signum 1 reads the 32 digest bytes as a positive number, and %064x pads
        // leading zeros back. A digest that starts with a zero byte therefore still gives 64 hex
        // digits. getBytes uses the platform charset, which matters only for non-ASCII input.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes())));
    }

    private ActivityController<VolunteerActivity> open(String secretariatCode, String gpCode, String name) {
        // Coordinates are passed as strings. The fix that fix() builds later lies 0.0001 degrees
        // away on each axis (16.2431 against 16.2430, 80.6401 against 80.6400).
        Intent intent = new Intent().putExtra("gpCode", gpCode).putExtra("secretariatCode", secretariatCode)
                .putExtra("latitude", "16.2430").putExtra("longitude", "80.6400")
                .putExtra("employee_type", "secretariate").putExtra("secretariatName", name);
        // setup runs create, start, resume and visible, so whatever the activity begins in those
        // callbacks is already under way when this returns.
        return Robolectric.buildActivity(VolunteerActivity.class, intent).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, each idling the main looper so results
        // posted by background threads get delivered. The condition is checked once more after the
        // loop, so a timeout fails the test instead of letting it continue.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(VolunteerActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvEmployeeList);
        // A RecyclerView creates row views only once it is measured and laid out. Measuring with 0
        // means no size limit, and the 1000 by 4000 box is tall enough for the rows these tests
        // read (up to position 3), so findViewByPosition returns them instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void listsTheSecretariatsEmployeesRegisterOpensFaceRegistrationAndReturnReloads() throws Exception {
        // The single-secretariat user goes from login straight to ButtonSelection, which is built
        // here from the intent the login screen started.
        ButtonSelection selection = Robolectric.buildActivity(ButtonSelection.class,
                SecretariatSelectionTest.loginAndNextScreen("sec_single")).setup().get();
        selection.findViewById(R.id.secretariat).performClick();
        VolunteerActivity activity = Robolectric.buildActivity(VolunteerActivity.class,
                shadowOf(selection).getNextStartedActivity()).setup().get();
        // The employee list arrives asynchronously, and the adapter field stays null until it is
        // bound.
        waitFor(() -> activity.employeeListAdapter != null);

        assertEquals("Tenali Ward 1", text(activity.getWindow().getDecorView(), R.id.tvsecretariatname));
        // A total of 4 with an in-time count of 0 reflects the server's data for this secretariat
        // before anyone has marked attendance.
        assertEquals("4", text(activity.getWindow().getDecorView(), R.id.totalNoOfEmployees));
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.inTimeCount));
        RecyclerView list = list(activity);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Ravi Kumar", text(row, R.id.tvName));
        assertEquals("E1001", text(row, R.id.tvEmpId));
        // Both times read NA while the employee has no attendance record.
        assertEquals("NA", text(row, R.id.tvInTime));
        assertEquals("NA", text(row, R.id.tvOutTime));

        row.findViewById(R.id.btnRegister).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FaceRegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result below is delivered under this request code, and the test then sees the list
        // rebuilt; the uid extra identifies the row's employee.
        assertEquals(9, started.requestCode);
        assertEquals("234567890124", started.intent.getStringExtra("employeeUid"));

        // Kept so the reload can be detected: the activity installs a new adapter instance rather
        // than updating the old one.
        RecyclerView.Adapter<?> before = activity.employeeListAdapter;
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> activity.employeeListAdapter != before);
        assertEquals("4", text(activity.getWindow().getDecorView(), R.id.totalNoOfEmployees));
        // The count stays at 4 because registering a face adds no employee.
        assertEquals(4, activity.employeeListAdapter.getItemCount());
    }

    @Test
    public void aRowWithoutTimesOrTypeIsBoundInFull() throws Exception {
        VolunteerActivity activity = openTenali();
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(0);
        // Replaces the second entry with an employee that has only a name, a uid and status O;
        // Gson leaves the times and the type null, so binding must cope with those nulls.
        activity.employeeList.set(1, new Gson().fromJson(
                "{\"name\":\"Sita\",\"employeeUid\":\"999\",\"attendanceStatus\":\"O\"}", Employee.class));
        // Calls the adapter directly to bind position 1 into the first row's holder, so the texts
        // and click listener checked below come from the replaced employee.
        activity.employeeListAdapter.onBindViewHolder(holder, 1);

        TextView inTime = holder.itemView.findViewById(R.id.tvInTime);
        assertEquals("NA", inTime.getText().toString());
        // A missing in time is shown as NA in red.
        assertEquals(activity.getColor(R.color.red), inTime.getCurrentTextColor());
        holder.itemView.findViewById(R.id.btnRegister).performClick();
        // The register button now carries the replaced employee's uid, which proves the listener
        // was rebound along with the text.
        assertEquals("999", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("employeeUid"));
    }

    @Test
    public void backWithSummaryFlagNLogsOutToLogin() throws Exception {
        login("alert_user", "Sec@1234");
        VolunteerActivity activity = open("S20001", "GP2001", "Gudivada Ward 5").get();
        waitFor(() -> activity.employeeListAdapter != null);

        // Back does not leave the screen; it shows a dialog whose content is the logout string,
        // and confirming leads to a second dialog.
        activity.onBackPressed();
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.logout), text(logout.getWindow().getDecorView(), R.id.tvContent));
        logout.findViewById(R.id.positiveButton).performClick();
        // The second dialog must be a different one that has a positive button; only confirming it
        // starts LoginActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != logout && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void summaryErrorsOfferTheDownloadOrReturnToLogin() throws Exception {
        login("sec_single", "Sec@1234");
        // With an older version stored, opening the screen ends in an AlertDialog about updating.
        PreferenceStore.instance.editor.putString("VERSION", RestAdapter.encode("2.1.8")).commit();
        VolunteerActivity outdated = open("S10001", "GP1001", "Tenali Ward 1").get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the negative button is the download choice, and it starts an ACTION_VIEW intent
        // that carries a data URI.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(outdated).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertNotNull(download.getData());

        // The version is restored and a session the server does not accept is stored, so the next
        // open ends in a dialog whose positive button returns to login.
        PreferenceStore.instance.editor.putString("VERSION", RestAdapter.encode("2.2.1"))
                .putString("session", RestAdapter.encode("expired")).commit();
        VolunteerActivity expired = open("S10001", "GP1001", "Tenali Ward 1").get();
        // Requiring a different dialog keeps the still-latest update dialog from satisfying the
        // wait too early.
        waitFor(() -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the row's Auth button with automatic time on, picks the first work location and feeds a fix. */
    private Dialog authAndLocate(VolunteerActivity activity, int position, Location fix) throws Exception {
        // Both automatic time and automatic time zone are switched on; otherwise Auth stops at the
        // date-settings prompt, as attendanceGates shows.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AUTO_TIME, 1);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        list(activity).getLayoutManager().findViewByPosition(position).findViewById(R.id.btnAuth).performClick();
        return locate(activity, fix);
    }

    /** Picks the first work location in the open chooser and feeds a fix. */
    private static Dialog locate(VolunteerActivity activity, Location fix) throws Exception {
        // Location permission and an enabled GPS provider are set up before the work location is
        // chosen, so the request started by that choice can succeed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Item 0 is the first entry in the work-location chooser, which is the latest AlertDialog
        // at this point.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix is delivered only after idling has processed the choice, so a listener is
        // already registered to receive it.
        shadowOf(manager).simulateLocation(fix);
        // A normal fix leads to the capture dialog, which has the biometric option. A mock fix
        // leads to a dialog with an ok button instead.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_biometric) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Location fix(boolean mock) {
        // The fix carries 10 m accuracy and the current time, and setMock decides whether the
        // screen treats it as spoofed.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(16.2431);
        fix.setLongitude(80.6401);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(mock);
        return fix;
    }

    private static String pid(String errCode, String errInfo) {
        // errCode and errInfo become attributes of Resp. Capture tests pass 0 with Success, and
        // the device-error test shows that a nonzero code is reported to the user as errInfo
        // followed by the code.
        return "<PidData><Resp errCode=\"" + errCode + "\" errInfo=\"" + errInfo + "\"/><Data type=\"X\">abc</Data></PidData>";
    }

    /** Plays the RD service: device info (request 3), then the capture (request 4) with the given PID reply. */
    private static Intent playRdService(VolunteerActivity activity, String infoAction, String pidData) {
        // Request code 3 is the device-info call. It is answered with a READY service and a device
        // info carrying a dpId, and only after that result does the activity start the capture
        // under request code 4.
        ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(infoAction, info.intent.getAction());
        assertEquals(3, info.requestCode);
        shadowOf(activity).receiveResult(info.intent, Activity.RESULT_OK, new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\"/>").putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"D1\"/>"));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pidData));
        // The capture request is returned so callers can check its action and its PID options.
        return capture.intent;
    }

    private static void okOnServerMessage(VolunteerActivity activity, Dialog before) throws Exception {
        // Waits for a dialog with a positive button, other than the capture dialog, which shows
        // the server's reply, then confirms it; the callers then wait for the list to reload.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** Consents, plays an accepted fingerprint capture and OKs the server's reply; returns the capture options. */
    private static Intent fingerprintAndReload(VolunteerActivity activity, Dialog capture) throws Exception {
        ((CheckBox) capture.findViewById(R.id.chk_iris_consent)).setChecked(true);
        // With consent ticked, choosing fingerprint starts the fingerprint device-info request.
        capture.findViewById(R.id.ll_biometric).performClick();
        Intent options = playRdService(activity, "in.gov.uidai.rdservice.fp.INFO", pid("0", "Success"));
        // Taken before confirming, so the wait below can see the adapter being replaced.
        RecyclerView.Adapter<?> before = activity.employeeListAdapter;
        okOnServerMessage(activity, capture);
        waitFor(() -> activity.employeeListAdapter != before);
        return options;
    }

    @Test
    public void fingerprintCaptureRecordsTheInTime() throws Exception {
        login("sec_single", "Sec@1234");
        VolunteerActivity activity = open("S10001", "GP1001", "Tenali Ward 1").get();
        waitFor(() -> activity.employeeListAdapter != null);
        Dialog capture = authAndLocate(activity, 0, fix(false));
        Intent options = fingerprintAndReload(activity, capture);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", options.getAction());
        // fCount 1 asks the device for one finger.
        assertTrue(options.getStringExtra("PID_OPTIONS").contains("fCount=\"1\""));
        // After the reload, the in time is shown as two digits each for hours, minutes and
        // seconds.
        assertTrue(text(list(activity).getLayoutManager().findViewByPosition(0), R.id.tvInTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The in-time count rises from 0 to 1.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.inTimeCount));
    }

    /**
     * Common start for most tests: a seeded login, the single secretariat's screen, and a loaded
     * list.
     */
    private VolunteerActivity openTenali() throws Exception {
        login("sec_single", "Sec@1234");
        VolunteerActivity activity = open("S10001", "GP1001", "Tenali Ward 1").get();
        waitFor(() -> activity.employeeListAdapter != null);
        return activity;
    }

    @Test
    public void irisCaptureRecordsTheInTime() throws Exception {
        VolunteerActivity activity = openTenali();
        Dialog capture = authAndLocate(activity, 1, fix(false));
        ((CheckBox) capture.findViewById(R.id.chk_iris_consent)).setChecked(true);
        capture.findViewById(R.id.ll_iris).performClick();
        Intent options = playRdService(activity, "in.gov.uidai.rdservice.iris.INFO", pid("0", "Success"));
        assertEquals("in.gov.uidai.rdservice.iris.CAPTURE", options.getAction());
        // iCount 1 asks the device for one iris.
        assertTrue(options.getStringExtra("PID_OPTIONS").contains("iCount=\"1\""));
        RecyclerView.Adapter<?> before = activity.employeeListAdapter;
        okOnServerMessage(activity, capture);
        waitFor(() -> activity.employeeListAdapter != before);
        assertTrue(text(list(activity).getLayoutManager().findViewByPosition(1), R.id.tvInTime).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void faceRdCaptureRecordsTheInTime() throws Exception {
        VolunteerActivity activity = openTenali();
        Dialog capture = authAndLocate(activity, 0, fix(false));
        ((CheckBox) capture.findViewById(R.id.chk_iris_consent)).setChecked(true);
        capture.findViewById(R.id.ll_face).performClick();
        // Face capture skips the info step. It starts directly under request code 5 with a request
        // extra holding PidOptions, and its reply comes back in a response extra rather than
        // PID_DATA.
        ShadowActivity.IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("in.gov.uidai.rdservice.face.CAPTURE", face.intent.getAction());
        assertEquals(5, face.requestCode);
        assertTrue(face.intent.getStringExtra("request").contains("<PidOptions"));
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_OK, new Intent().putExtra("response", pid("0", "Success")));
        RecyclerView.Adapter<?> before = activity.employeeListAdapter;
        okOnServerMessage(activity, capture);
        waitFor(() -> activity.employeeListAdapter != before);
        assertTrue(text(list(activity).getLayoutManager().findViewByPosition(0), R.id.tvInTime).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void deviceErrorIsReportedAndMockFixClosesTheScreen() throws Exception {
        VolunteerActivity activity = openTenali();
        Dialog capture = authAndLocate(activity, 0, fix(false));
        ((CheckBox) capture.findViewById(R.id.chk_iris_consent)).setChecked(true);
        capture.findViewById(R.id.ll_biometric).performClick();
        // A nonzero error code produces a platform AlertDialog whose message contains errInfo
        // followed by the code.
        playRdService(activity, "in.gov.uidai.rdservice.fp.INFO", pid("720", "Device not ready"));
        android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().contains("Device not ready 720"));
        // After the negative button, the test waits for a custom dialog whose content is not
        // empty.
        error.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent).length() > 0);

        // A second screen is opened in the same test and fed a fix flagged as mock; the ok button
        // of the resulting dialog finishes that screen.
        VolunteerActivity spoofed = openTenali();
        Dialog spoofing = authAndLocate(spoofed, 0, fix(true));
        spoofing.findViewById(R.id.ok_button).performClick();
        assertTrue(spoofed.isFinishing());
    }

    @Test
    public void attendanceGates() throws Exception {
        VolunteerActivity activity = openTenali();
        // Row 3's Auth is refused with a toast about the current time period.
        list(activity).getLayoutManager().findViewByPosition(3).findViewById(R.id.btnAuth).performClick();
        assertEquals("Not allowed to mark attendance in current time period", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // With automatic time off, Auth shows a prompt to enable it, and the progress dialog is
        // not left showing.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AUTO_TIME, 0);
        list(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.btnAuth).performClick();
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enable automatic or network provided data & time", text(dateDialog.getWindow().getDecorView(), R.id.tvContent));
        assertFalse(activity.progressDialog.isShowing());
        dateDialog.findViewById(R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.DATE_SETTINGS", settings.intent.getAction());
        // Both settings are switched on before the result is delivered; on return the screen goes
        // on to show the work-location chooser.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AUTO_TIME, 1);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aVolunteersSecondAuthAfterTheInTimeSaysAlreadyCaptured() throws Exception {
        ButtonSelection selection = Robolectric.buildActivity(ButtonSelection.class,
                SecretariatSelectionTest.loginAndNextScreen("sec_single")).setup().get();
        // The others path takes a 12-digit uid typed into the form, and submitting it opens
        // VolunteerActivity for that person.
        selection.findViewById(R.id.others).performClick();
        ((EditText) selection.findViewById(R.id.uidId)).setText("678901234560");
        selection.findViewById(R.id.submitButton).performClick();
        VolunteerActivity activity = Robolectric.buildActivity(VolunteerActivity.class,
                shadowOf(selection).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.employeeListAdapter != null);
        Dialog capture = authAndLocate(activity, 0, fix(false));
        fingerprintAndReload(activity, capture);
        // A second Auth on the same row after the in time is recorded stops at a message dialog
        // that names the employee.
        list(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.btnAuth).performClick();
        assertEquals("Attendance already captured for Anil Varma", message());
    }

    private static void choose(Spinner spinner, String name) throws Exception {
        // The spinner gets its items and is enabled only once its data has arrived, so the wait
        // keeps the search off an empty adapter.
        waitFor(() -> spinner.getAdapter() != null && spinner.isEnabled());
        int position = 0;
        // Searches by item equality; the name must be present, otherwise the loop runs past the
        // last item.
        while (!name.equals(spinner.getAdapter().getItem(position))) {
            position++;
        }
        // Laid out without its listener, the spinner takes the selection now and reports it at no
        // later layout; the listener is then called once, as for a user's choice.
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(position);
        spinner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        spinner.layout(0, 0, spinner.getMeasuredWidth(), spinner.getMeasuredHeight());
        spinner.setOnItemSelectedListener(listener);
        listener.onItemSelected(spinner, null, position, position);
    }

    /**
     * Reads the content text of the latest custom dialog, which shows which check fired after each
     * submit.
     */
    private static String message() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent);
    }

    @Test
    public void addressFormStoresTheAddressAndChecksEachField() throws Exception {
        VolunteerActivity activity = openTenali();
        // Row 2's employee gets the address form on Auth. In
        // mobileOtpVerifiesTheNumberAndCapturesThatEmployee an address is submitted first, and the
        // same row then gets mobile verification instead.
        list(activity).getLayoutManager().findViewByPosition(2).findViewById(R.id.btnAuth).performClick();
        assertTrue(activity.addressDialog.isShowing());
        View submit = activity.addressDialog.findViewById(R.id.submit);
        // Each submit reports the first unmet field in a fixed order: district, mandal,
        // secretariat, house number, street, pincode, pincode validity, declaration. Each step
        // fills one field and expects the next message.
        submit.performClick();
        assertEquals(activity.getString(R.string.selectDistrict), message());
        // Each spinner is awaited until it is filled and enabled, so a later choice may depend on
        // the one before it.
        choose(activity.districtSpinner, "Guntur");
        submit.performClick();
        assertEquals(activity.getString(R.string.selectMandal), message());
        choose(activity.mandalSpinner, "Tenali");
        submit.performClick();
        assertEquals(activity.getString(R.string.selectSecritariate), message());
        choose(activity.secretariatSpinner, "Tenali Ward 1");
        submit.performClick();
        assertEquals(activity.getString(R.string.enterHno), message());
        activity.houseNoInput.setText("12-3");
        submit.performClick();
        assertEquals(activity.getString(R.string.enterStreetName), message());
        activity.streetNameInput.setText("Main Road");
        submit.performClick();
        assertEquals(activity.getString(R.string.enterPincode), message());
        // A pincode starting with 4 is refused by the input itself and the field stays empty. A
        // five-digit value enters the field but fails the validity check on submit.
        activity.pincodeInput.setText("4");
        assertEquals("", activity.pincodeInput.getText().toString());
        activity.pincodeInput.setText("52220");
        submit.performClick();
        assertEquals(activity.getString(R.string.enterPincodeValid), message());
        activity.pincodeInput.setText("522201");
        submit.performClick();
        assertEquals(activity.getString(R.string.delaration), message());
        activity.declarationCheckBox.setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        submit.performClick();
        // Once every check passes the form is sent; the confirmation starts with Address saved,
        // and its OK returns to login.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tvContent) != null
                && message().startsWith("Address saved"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Draws the dialog and compares each field's text colour with what is drawn beside its text. */
    private static void assertReadable(Dialog dialog, TextView... fields) {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = dialog.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        for (TextView field : fields) {
            int[] at = new int[2];
            field.getLocationInWindow(at);
            // The sampled pixel lies half the left padding inside the field, at half its height,
            // which is inside the field's background but left of the text.
            int behind = picture.getPixel(at[0] + field.getPaddingLeft() / 2, at[1] + field.getHeight() / 2);
            // Luminance runs from 0 to 1. Black text on a white field differs by 1 and passes,
            // while white text on white differs by 0 and fails.
            assertTrue(Math.abs(Color.luminance(field.getCurrentTextColor()) - Color.luminance(behind)) > 0.4f);
        }
    }

    @Test
    public void mobileOtpVerifiesTheNumberAndCapturesThatEmployee() throws Exception {
        login("sec_single", "Sec@1234");
        // Stores an address for token E1004 directly at the server, with the app version hashed as
        // at login, so this employee's Auth skips the address form.
        app.model.AttendanceRequestBuilder address = new app.model.AttendanceRequestBuilder();
        app.model.AttendanceEntry entry = new app.model.AttendanceEntry();
        entry.setDistrict("D01");
        entry.setMandal("M011");
        entry.setSecretariat("S10001");
        entry.setHouseNo("1");
        entry.setStreetName("Road");
        entry.setPincode("522201");
        address.setUserId("sec_single");
        address.setToken("E1004");
        address.setAppVersion(sha256("2.2.1"));
        address.setEntries(java.util.Collections.singletonList(entry));
        address.prepare();
        RestAdapter.getService().submitAddress(address).execute();
        VolunteerActivity activity = open("S10001", "GP1001", "Tenali Ward 1").get();
        waitFor(() -> activity.employeeListAdapter != null);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AUTO_TIME, 1);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        list(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.btnAuth).performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With an address on file, row 2's Auth opens the mobile verification dialog.
        list(activity).getLayoutManager().findViewByPosition(2).findViewById(R.id.btnAuth).performClick();
        assertTrue(activity.mobileAuthDialog.isShowing());
        activity.proceedButton.performClick();
        // Proceeding with an empty number puts an error on the field instead of sending anything.
        assertEquals("Please enter mobile number", activity.mobileNumberInput.getError().toString());
        activity.mobileNumberInput.setText("9876543299");
        activity.proceedButton.performClick();
        // The server logs every SMS it sends, and a non-empty log shows the OTP was sent.
        waitFor(() -> !server.smsLog().isEmpty());
        activity.submitOtpButton.performClick();
        assertEquals("Please enter otp", activity.otpInput.getError().toString());
        String sms = server.smsLog().get(server.smsLog().size() - 1);
        // Takes the six digits that follow a colon and a space in the last logged message.
        activity.otpInput.setText(sms.replaceAll(".*: (\\d{6}) .*", "$1"));
        // Checks that both inputs stay readable against the dialog before submitting.
        assertReadable(activity.mobileAuthDialog, activity.mobileNumberInput, activity.otpInput);
        activity.submitOtpButton.performClick();
        // A correct OTP closes the dialog and moves on to the work-location chooser, so locate is
        // called without another Auth tap.
        waitFor(() -> !activity.mobileAuthDialog.isShowing());
        Dialog capture = locate(activity, fix(false));
        fingerprintAndReload(activity, capture);
        // The reloaded entry is marked mobile verified and has an in time.
        assertEquals("Y", activity.employeeList.get(2).getMobileVerified());
        assertTrue(activity.employeeList.get(2).getInTime().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.inTimeCount));
    }

    @Test
    public void aiFaceMatchRecordsTheInTime() throws Exception {
        // External storage is made present, mounted and given space figures so the capture file
        // can be created there.
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        java.io.File photo = CameraActivityWithAntiSpoofingTest.face(android.graphics.Color.rgb(210, 160, 120), false);
        VolunteerActivity activity = openTenali();
        serverRegisterFace();
        // Runs the photo through the screen's own crop and embedding steps and stores the result
        // as all three registered vectors, so the later match compares the photo against itself.
        float[] vector = activity.extractFaceEmbedding(VolunteerActivity.cropFace(activity, android.graphics.BitmapFactory.decodeFile(photo.getPath())));
        PreferenceStore.instance.saveRegisteredImage1(vector);
        PreferenceStore.instance.saveRegisteredImage2(vector);
        PreferenceStore.instance.saveRegisteredImage3(vector);
        // Camera permission is granted beforehand, so choosing AI face starts the camera screen
        // directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Dialog capture = authAndLocate(activity, 0, fix(false));
        capture.findViewById(R.id.ll_ai_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivityWithAntiSpoofing.class.getName(), camera.intent.getComponent().getClassName());
        // The camera uses request code 100. The photo is copied to the file named in the request
        // because the result intent carries no data.
        assertEquals(100, camera.requestCode);
        java.nio.file.Files.copy(photo.toPath(), ((java.io.File) camera.intent.getSerializableExtra("file")).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        RecyclerView.Adapter<?> before = activity.employeeListAdapter;
        okOnServerMessage(activity, capture);
        // authMode is checked after the OK to confirm that the AI face path was the one taken.
        assertEquals("FaceAI", activity.authMode);
        waitFor(() -> activity.employeeListAdapter != before);
        assertTrue(text(list(activity).getLayoutManager().findViewByPosition(0), R.id.tvInTime).matches("\\d\\d:\\d\\d:\\d\\d"));
    }
}
