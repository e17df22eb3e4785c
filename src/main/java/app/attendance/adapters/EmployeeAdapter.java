/*
 * Binds a list of Employee records to attendance rows and runs the attendance flow from each row's
 * buttons. Binding fills name, designation and id, then picks the text and colour of the in, noon
 * and out time cells from the attendance status code. It hides cells by employee type and shows or
 * hides the register and auth buttons from the adapter-wide switch and per-employee flags. The
 * register button hands off to RegisterClickListener for face registration. The auth button writes
 * the selected employee into the VolunteerActivity, then opens the location step, a time-settings
 * prompt, a mobile OTP dialog or an address form.
 */
package app.attendance.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;
import com.dorvevan.util.SearchableSpinner;

import app.core.AlertDialogHelper;
import app.listeners.DialogDismissListener;
import app.listeners.MinDigitTextWatcher;
import app.listeners.MobileSubmitClickListener;
import app.listeners.OtpSubmitClickListener;
import app.listeners.VolunteerOptionClickListener;
import app.listeners.VolunteerSubmitListener;

import java.util.List;

import app.attendance.model.Employee;

public final class EmployeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared with RegisterClickListener and the view holder; both index it by
     * position.
     */
    public final List<Employee> employees;

    public final LayoutInflater inflater;
    public final Context context;
    public final OnItemClickListener listener;
    /**
     * Adapter-wide switch: only "Y", in any case, lets a register button show.
     */
    public final String attendanceEnabled;

    /**
     * Only the activity, the list, the listener and the switch are kept. The activity supplies
     * both the inflater and the context used for colours and toasts.
     */
    public EmployeeAdapter(VolunteerActivity activity, List<Employee> employeeList, List<String> selectedValues, OnItemClickListener listener,
                           String role, String attendanceSwitch) {
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
        context = activity;
        employees = employeeList;
        attendanceEnabled = attendanceSwitch;

        ProgressDialog mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        new androidx.appcompat.app.AlertDialog.Builder(activity).create();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, since RecyclerView adds the row
        // itself.
        View view = inflater.inflate(R.layout.employee_item,parent, false);
        // Every holder gets the same listener, which onClick later casts to VolunteerActivity.
        EmployeeViewHolder viewHolder = new EmployeeViewHolder(view, this.listener);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        EmployeeViewHolder holder = (EmployeeViewHolder) viewHolder;

        // The text, colour and register-listener steps share one try block. An exception, such as
        // from a null attendance status, stops binding at that step, but the button visibility
        // code after the block still runs.
        try{
            // A null or empty value is replaced by "", so a recycled row never keeps the previous
            // employee's text.
            if (!TextUtils.isEmpty(employees.get(position).getName())) {
                holder.nameView.setText(employees.get(position).getName());
            } else {
                holder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(employees.get(position).getDesignation())) {
                holder.designationView.setText(employees.get(position).getDesignation());
            } else {
                holder.designationView.setText("");
            }
            if (!TextUtils.isEmpty(employees.get(position).getEmployeeId())) {
                holder.employeeIdView.setText(employees.get(position).getEmployeeId());
            } else {
                holder.employeeIdView.setText("");
            }

            // A noon time of "DISABLED", in any case, marks a row without a noon cell. Hiding that
            // cell and lowering the layout's weight sum from 3 to 2 lets the remaining two cells
            // fill the width.
            boolean isNARow = "DISABLED".equalsIgnoreCase(employees.get(position).getNoonTime());
            LinearLayout secretariatLayout = holder.secretariatLayout;
            View noonTimeLayout = holder.noonTimeLayout;

            if (isNARow) {
                noonTimeLayout.setVisibility(View.GONE);
                secretariatLayout.setWeightSum(2f);
            } else {
                noonTimeLayout.setVisibility(View.VISIBLE);
                secretariatLayout.setWeightSum(3f);
            }

            TextView inTimeView = holder.inTimeView;
            TextView noonTimeView =  holder.noonTimeView;
            TextView outTimeView = holder.outTimeView;

            if (employees.get(position).getAttendanceStatus().equalsIgnoreCase("I")) {
                inTimeView.setText("NA");
                noonTimeView.setText("NA");
                outTimeView.setText("NA");
                inTimeView.setTextColor(context.getResources().getColor(R.color.orange));
                noonTimeView.setTextColor(context.getResources().getColor(R.color.red));
                outTimeView.setTextColor(context.getResources().getColor(R.color.red));
            } else if (employees.get(position).getAttendanceStatus().equalsIgnoreCase("N")) {
                inTimeView.setText(employees.get(position).getInTime());
                noonTimeView.setText("NA");
                outTimeView.setText("NA");

                // A time counts as missing when it is null, empty or "NA", and is then coloured
                // red; otherwise it is green. The same test repeats for each time cell below.
                if (employees.get(position).getInTime() == null || employees.get(position).getInTime().equalsIgnoreCase("") || employees.get(position).getInTime().equalsIgnoreCase("NA")) {
                    inTimeView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    inTimeView.setTextColor(context.getResources().getColor(R.color.green));
                }

                noonTimeView.setTextColor(context.getResources().getColor(R.color.orange));
                outTimeView.setTextColor(context.getResources().getColor(R.color.red));

            } else if (employees.get(position).getAttendanceStatus().equalsIgnoreCase("O")) {
                // In this branch a null or empty time is displayed as "NA". The N, A and B
                // branches put the raw value in the cell instead.
                inTimeView.setText(employees.get(position).getInTime() == null || employees.get(position).getInTime().equalsIgnoreCase("") ? "NA" : employees.get(position).getInTime());
                noonTimeView.setText(employees.get(position).getNoonTime() == null || employees.get(position).getNoonTime().equalsIgnoreCase("") ? "NA" : employees.get(position).getNoonTime());
                outTimeView.setText("NA");

                if (employees.get(position).getInTime() == null || employees.get(position).getInTime().equalsIgnoreCase("") || employees.get(position).getInTime().equalsIgnoreCase("NA")) {
                    inTimeView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    inTimeView.setTextColor(context.getResources().getColor(R.color.green));
                }

                if (employees.get(position).getNoonTime() == null || employees.get(position).getNoonTime().equalsIgnoreCase("") || employees.get(position).getNoonTime().equalsIgnoreCase("NA")) {
                    noonTimeView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    noonTimeView.setTextColor(context.getResources().getColor(R.color.green));
                }

                outTimeView.setTextColor(context.getResources().getColor(R.color.orange));
            } else if (employees.get(position).getAttendanceStatus().equalsIgnoreCase("A") || employees.get(position).getAttendanceStatus().equalsIgnoreCase("B")) {
                inTimeView.setText(employees.get(position).getInTime());
                noonTimeView.setText(employees.get(position).getNoonTime());
                outTimeView.setText(employees.get(position).getOutTime());

                if (employees.get(position).getInTime() == null || employees.get(position).getInTime().equalsIgnoreCase("") || employees.get(position).getInTime().equalsIgnoreCase("NA")) {
                    inTimeView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    inTimeView.setTextColor(context.getResources().getColor(R.color.green));
                }

                if (employees.get(position).getNoonTime() == null || employees.get(position).getNoonTime().equalsIgnoreCase("") || employees.get(position).getNoonTime().equalsIgnoreCase("NA")) {
                    noonTimeView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    noonTimeView.setTextColor(context.getResources().getColor(R.color.green));
                }

                if (employees.get(position).getOutTime() == null || employees.get(position).getOutTime().equalsIgnoreCase("") || employees.get(position).getOutTime().equalsIgnoreCase("NA")) {
                    outTimeView.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    outTimeView.setTextColor(context.getResources().getColor(R.color.green));
                }
            } else {
                // An unknown status, for example an empty string, falls through to this all-red NA
                // row.
                inTimeView.setText("NA");
                noonTimeView.setText("NA");
                outTimeView.setText("NA");
                inTimeView.setTextColor(context.getResources().getColor(R.color.red));
                noonTimeView.setTextColor(context.getResources().getColor(R.color.red));
                outTimeView.setTextColor(context.getResources().getColor(R.color.red));

            }
            View outTimeLayout = holder.outTimeLayout;

            //   Show and hide the timings based on EmployeeType
            if ("volunteer".equalsIgnoreCase(employees.get(position).getEmployeeType())) {
                // For a volunteer only the in-time cell stays, so the noon cell is hidden even
                // when the DISABLED test showed it. For other types, the out cell is shown and the
                // noon cell keeps its earlier visibility.
                inTimeView.setVisibility(View.VISIBLE);
                noonTimeLayout.setVisibility(View.GONE);
                outTimeLayout.setVisibility(View.GONE);
            } else {
                inTimeView.setVisibility(View.VISIBLE);
                outTimeLayout.setVisibility(View.VISIBLE);
            }
            Button registerButton = holder.registerButton;
            // The listener captures the bound position, and RegisterClickListener reads the
            // employee at that index when tapped.
            registerButton.setOnClickListener(new RegisterClickListener(this,position));
        }catch (Exception e){
            // a malformed row leaves its remaining fields unbound
        }


        // Registration is bypassed only when the flag is present and not "Y". For example, "N"
        // gives true, while a null flag gives false and so counts as allowed.
        boolean is_bypass_fr_employee = employees.get(position).getRegistrationAllowed() != null && (!employees.get(position).getRegistrationAllowed().equalsIgnoreCase("Y"));

        // The adapter switch overrides the per-employee flag. When the switch is not "Y", the
        // button is hidden whatever the flag says.
        if (attendanceEnabled.equalsIgnoreCase("Y")) {
            if (is_bypass_fr_employee) {
                holder.registerButton.setVisibility(View.GONE);
            } else {
                holder.registerButton.setVisibility(View.VISIBLE);
            }

        } else {
            holder.registerButton.setVisibility(View.GONE);
        }

        // With a null auth flag the auth button's visibility is not touched, so the holder keeps
        // whatever the last bound row set.
        if (employees.get(position).getAuthEnabled() != null) {
            if (employees.get(position).getAuthEnabled().equalsIgnoreCase("N")) {
                holder.authButton.setVisibility(View.GONE);
            } else {
                holder.authButton.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public final int getItemCount() {
        return employees.size();
    }

    /**
     * click Listener interface between Adapter and Activity.
     *
     */
    public interface OnItemClickListener {
    }


    /**
     * For employeeList item knowing item position in click event.
     *
     */
    public final class EmployeeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView nameView,employeeIdView, designationView, inTimeView, outTimeView,noonTimeView;
        public final LinearLayout secretariatLayout;
        public final LinearLayout outTimeLayout,noonTimeLayout;
        public final Button registerButton ,authButton;
        /**
         * Listener from the adapter; onClick casts it to VolunteerActivity.
         */
        public final OnItemClickListener callback;

        public EmployeeViewHolder(View itemView, OnItemClickListener callback) {
            super(itemView);

            employeeIdView = (TextView) itemView.findViewById(R.id.tvEmpId);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            designationView = (TextView) itemView.findViewById(R.id.tvDesignation);
            inTimeView = (TextView) itemView.findViewById(R.id.tvInTime);
            noonTimeView = (TextView) itemView.findViewById(R.id.tvNoonTime);
            outTimeView = (TextView) itemView.findViewById(R.id.tvOutTime);
            secretariatLayout = (LinearLayout) itemView.findViewById(R.id.ll_secretariat);
            noonTimeLayout = (LinearLayout) itemView.findViewById(R.id.noonTimeLayout);
            outTimeLayout = (LinearLayout) itemView.findViewById(R.id.outTimeLayout);
            registerButton = (Button) itemView.findViewById(R.id.btnRegister);
            authButton = (Button) itemView.findViewById(R.id.btnAuth);

            this.callback = callback;
            // Only the auth button is wired to this holder. The row itself gets no click handler,
            // and the register button gets its listener during binding.
            authButton.setOnClickListener(this);
        }

        /**
         * Checks whether attendance is allowed now, stores the employee on the activity, and then
         * branches. An address not updated opens the address form. An unverified mobile opens the
         * OTP dialog. Status A or B reports attendance as already captured. Otherwise, the device
         * time settings are checked before selectLocation is called.
         */
        @Override
        public final void onClick(View v) {
            final EmployeeAdapter adapter = EmployeeAdapter.this;
            // When getAttendanceAllowed is not "Y", the user gets only a toast and no activity
            // field is changed.
            if(adapter.employees.get(getAdapterPosition()).getAttendanceAllowed().equalsIgnoreCase("Y")){
                final int position = getAdapterPosition();
                VolunteerActivity activity = (VolunteerActivity) callback;
                List<Employee> employees = adapter.employees;
                activity.selectedEmployeeName = employees.get(position).getName();
                activity.selectedEmployeeUid = employees.get(position).getEmployeeUid();
                activity.selectedDesignation = employees.get(position).getDesignation();
                // The address and OTP requests identify the employee by this token
                activity.token = employees.get(position).getEmployeeUid();
                // Only an explicit "Y" counts as an updated address. A null or any other value
                // sends the user to the address form first.
                String addressUpdated = employees.get(position).getAddressUpdated();
                if (addressUpdated != null && employees.get(position).getAddressUpdated().equalsIgnoreCase("Y")) {
                    String status = employees.get(position).getAttendanceStatus();
                    String name = employees.get(position).getName();
                    String employeeId = employees.get(position).getEmployeeId();
                    String uid = employees.get(position).getEmployeeUid();
                    // Gives TRUE for "Y" in any case; otherwise Boolean.valueOf gives TRUE only
                    // for "true" in any case. So "N" or "false" means unverified, and
                    // getMobileVerified must not return null here.
                    Boolean mobileVerified = employees.get(position).getMobileVerified().equalsIgnoreCase("Y") ? Boolean.TRUE
                            : Boolean.valueOf(employees.get(position).getMobileVerified());
                    String designation = employees.get(position).getDesignation();
                    // Set before the mobile gate, so an OTP-verified employee is the one captured.
                    activity.selectedEmployeeName = employees.get(position).getName();
                    activity.selectedAttendanceStatus = employees.get(position).getAttendanceStatus();
                    activity.selectedEmployeeId = employees.get(position).getEmployeeId();
                    activity.selectedEmployeeUid = employees.get(position).getEmployeeUid();
                    activity.selectedDesignation = employees.get(position).getDesignation();
                    activity.registrationStatus = employees.get(position).getRegistrationAllowed();
                    // pidData is cleared so that nothing captured for an earlier selection carries
                    // over to this employee.
                    activity.pidData = null;
                    if (mobileVerified) {
                        // A and B, the statuses whose rows show all three times, end in the
                        // already-captured message instead of a new capture.
                        if (!employees.get(position).getAttendanceStatus().equalsIgnoreCase("A") && !employees.get(position).getAttendanceStatus().equalsIgnoreCase("B")) {
                            // auto_time and auto_time_zone must both read 1. A missing setting
                            // reads as the default 0, which counts as off and leads to the
                            // settings prompt.
                            activity.progressDialog.show();
                            // attendance only with network-provided date, time and time zone
                            if (Settings.System.getInt(activity.getContentResolver(), "auto_time", 0) == 1
                                    && Settings.Global.getInt(activity.getContentResolver(), "auto_time_zone", 0) == 1) {
                                activity.progressDialog.dismiss();
                                // With both settings on, the flow continues in the activity's
                                // selectLocation.
                                activity.selectLocation();
                            } else {
                                activity.progressDialog.dismiss();
                                Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(32);
                                dialog.setContentView(R.layout.custom_alert_dialog);
                                Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                                Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                                negativeButton.setOnClickListener(new DialogDismissListener(dialog, 26));
                                positiveButton.setOnClickListener(new VolunteerOptionClickListener(activity, dialog, 2));
                                // Only the positive button stays visible; because the dialog is
                                // cancelable, it can also be dismissed with back.
                                negativeButton.setVisibility(View.GONE);
                                TextView titleView = (TextView) dialog.findViewById(R.id.tvTitle);
                                TextView contentView = (TextView) dialog.findViewById(R.id.tvContent);
                                titleView.setText(activity.getResources().getString(R.string.app_name));
                                contentView.setText("Please enable automatic or network provided data & time");
                                dialog.setCancelable(true);
                                dialog.show();
                            }
                        } else {
                            AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                                    "Attendance already captured for " + employees.get(position).getName());
                        }
                    } else {
                        // The OTP dialog and its fields are stored on the activity, so the
                        // activity and the two listeners built below work on the same EditTexts
                        // and buttons.
                        activity.mobileAuthDialog = new Dialog(activity,
                                R.style.Base_Theme_MaterialComponents_Dialog_Alert);
                        activity.mobileAuthDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // The window is set to full width and to the height of its content.
                        activity.mobileAuthDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        activity.mobileAuthDialog.setCancelable(true);
                        activity.mobileAuthDialog.setContentView(R.layout.mobilenumberauthenticationdialog);
                        activity.mobileNumberInput = (EditText) activity.mobileAuthDialog.findViewById(R.id.et_mobileNumber);
                        activity.otpInput = (EditText) activity.mobileAuthDialog.findViewById(R.id.et_OTP);
                        activity.proceedButton = (Button) activity.mobileAuthDialog.findViewById(R.id.btn_proceed);
                        activity.submitOtpButton = (Button) activity.mobileAuthDialog.findViewById(R.id.btn_submit);
                        // Both listeners get the row values already copied into locals, so they
                        // act on this employee without reading the list again.
                        activity.proceedButton.setOnClickListener(new MobileSubmitClickListener(activity, uid, designation, employeeId));
                        activity.submitOtpButton.setOnClickListener(new OtpSubmitClickListener(activity, uid, employeeId, designation, status, name));
                        activity.mobileAuthDialog.show();
                    }
                } else {
                    try {
                        // The address form is rebuilt on every tap, and its views replace any from
                        // an earlier tap in the activity's fields.
                        activity.addressDialog = new Dialog(activity);
                        activity.addressDialog.setContentView(R.layout.address_dialog);
                        LinearLayout contentPanel = (LinearLayout) activity.addressDialog.findViewById(R.id.contentPanel);
                        activity.districtSpinner = (SearchableSpinner) activity.addressDialog.findViewById(R.id.disctirctSP);
                        activity.mandalSpinner = (SearchableSpinner) activity.addressDialog.findViewById(R.id.mandalSP);
                        activity.secretariatSpinner = (SearchableSpinner) activity.addressDialog.findViewById(R.id.secretariateSP);
                        activity.houseNoInput = (EditText) activity.addressDialog.findViewById(R.id.flatNo);
                        activity.streetNameInput = (EditText) activity.addressDialog.findViewById(R.id.streetName);
                        activity.pincodeInput = (EditText) activity.addressDialog.findViewById(R.id.pinCode);
                        activity.pincodeInput.addTextChangedListener(new MinDigitTextWatcher(activity));
                        activity.declarationCheckBox = (CheckBox) activity.addressDialog.findViewById(R.id.declaration);
                        // Each spinner starts tagged "0", and only the district spinner starts
                        // enabled.
                        activity.districtSpinner.setTag("0");
                        activity.mandalSpinner.setTag("0");
                        activity.secretariatSpinner.setTag("0");
                        activity.districtSpinner.setEnabled(true);
                        activity.mandalSpinner.setEnabled(false);
                        activity.secretariatSpinner.setEnabled(false);
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        activity.getResources();
                        // dialog takes five sixths of the screen width
                        contentPanel.setMinimumWidth(Resources.getSystem().getDisplayMetrics().widthPixels / 6 * 5);
                        activity.addressDialog.show();
                        // The submit handler is attached after show(); the lookup works because
                        // the content view was set above.
                        activity.addressDialog.findViewById(R.id.submit).setOnClickListener(new VolunteerSubmitListener(activity));
                        // District data starts loading once the form is visible. Any exception
                        // while building the form is only printed to the stack trace.
                        activity.loadDistrictList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                Toast.makeText(adapter.context, "Not allowed to mark attendance in current time period", Toast.LENGTH_LONG).show();
            }
        }
    }
}
