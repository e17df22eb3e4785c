/*
 * Builds one seven-string row per stored GpDetail, in stored order, and shows the rows in a
 * RecyclerView through BeneficiaryAdapter, with this activity as the selection callback. Pressing
 * back asks for confirmation instead of leaving at once.
 */
package com.dorvevan.gswsattendance;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevan.R;

import java.util.ArrayList;
import java.util.List;

import app.attendance.adapters.BeneficiaryAdapter;
import app.core.PreferenceStore;
import app.listeners.DismissFinishClickListener;
import app.listeners.ExitAppClickListener;
import model.GpDetail;

/**
 * Lists the secretariats stored at login (GPDETAILS); a row tap opens ButtonSelection for it.
 */
public class SecretariatSelection extends base.BaseActivity implements BeneficiaryAdapter.SelectionCallback {
    // Row columns: 0 gpCode, 1 gpName, 2 flag, 3 secretariatCode, 4 secretariatName, 5 latitude,
    // 6 longitude.
    public ArrayList<ArrayList<String>> rowValues = new ArrayList<>();
    /**
     * These start null, and onCreate leaves them unset.
     */
    public String gpCode, secretariatCode, secretariatName, gpName, latitude, longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secretariat_selection);
        // A null list leaves rowValues empty, so the screen shows no rows; a getter that returns
        // null adds a null cell.
        List<GpDetail> gpDetails = PreferenceStore.getInstance(this).getGpDetails();
        if (gpDetails != null) {
            for (GpDetail gp : gpDetails) {
                ArrayList<String> row = new ArrayList<>();
                // The order of these adds defines the column indices above, so reordering them
                // shifts every index-based read of a row.
                row.add(gp.getGpCode());
                row.add(gp.getGpName());
                row.add(gp.getSelectionFlag());
                row.add(gp.getSecretariatCode());
                row.add(gp.getSecretariatName());
                row.add(gp.getLatitude());
                row.add(gp.getLongitude());
                rowValues.add(row);
            }
        }
        // The layout must contain a view with this id; otherwise findViewById returns null and the
        // next line throws.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BeneficiaryAdapter(rowValues, this));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity stays until the user chooses: yes runs
        // ExitAppClickListener and no runs DismissFinishClickListener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.sec_exit)
                .setPositiveButton(R.string.sec_yes, new ExitAppClickListener(this))
                .setNegativeButton(R.string.sec_no, new DismissFinishClickListener(this))
                .show();
    }
}
