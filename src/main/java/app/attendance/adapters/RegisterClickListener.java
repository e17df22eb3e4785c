/*
 * Opens FaceRegisterActivity for one employee, passing the id, type, uid and designation of the
 * employee at the position captured when the row was bound. The list is read at click time, so the
 * extras come from whichever employee holds that index then. The adapter's context is cast to
 * Activity so the screen starts for a result with request code 9. That context must therefore be
 * an Activity.
 */
package app.attendance.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorvevan.gswsattendance.FaceRegisterActivity;

public final class RegisterClickListener implements android.view.View.OnClickListener {
    public final EmployeeAdapter employeeAdapter;
    public final int position;

    public RegisterClickListener(EmployeeAdapter employeeAdapter, int position) {
        this.employeeAdapter = employeeAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        final EmployeeAdapter adapter = this.employeeAdapter;

        Context context;
        Intent intent = new Intent(context = adapter.context, FaceRegisterActivity.class);
        intent.putExtra("employeeId", adapter.employees.get(position).getEmployeeId());
        intent.putExtra("employeeType", adapter.employees.get(position).getEmployeeType());
        intent.putExtra("employeeUid", adapter.employees.get(position).getEmployeeUid());
        intent.putExtra("employeeDesignation", adapter.employees.get(position).getDesignation());
        ((Activity) context).startActivityForResult(intent, 9);
    }
}
