/*
 * Shows a list of secretariat rows, each a list of strings, and opens the ButtonSelection screen
 * for the row that is tapped. The adapter binds column 4 of each row as the displayed name. On a
 * click, the view holder reads the row at the same position from the SecretariatSelection screen's
 * own rowValues list. It copies columns 0, 1, 3, 4, 5 and 6 into that screen's fields and passes
 * them on as intent extras. The click path therefore expects rowValues to line up with the
 * adapter's items, and each row to hold at least seven entries.
 */
package app.attendance.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.ButtonSelection;
import com.dorvevan.gswsattendance.SecretariatSelection;

import java.util.ArrayList;

public final class BeneficiaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to display. The adapter reads only column 4 of each row, and getItemCount follows the
     * size of this list.
     */
    public final ArrayList<ArrayList<String>> items;
    /**
     * Screen handed to every view holder as its click target; its fields receive the tapped row's
     * values.
     */
    public final SecretariatSelection selectionScreen;



    public BeneficiaryAdapter(ArrayList<ArrayList<String>> items, SecretariatSelection selectionScreen) {
        this.items = items;
        this.selectionScreen = selectionScreen;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listviewbenef, parent, false);

        return new BeneficiaryAdapter.BeneficiaryViewHolder(view, selectionScreen);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final BeneficiaryAdapter.BeneficiaryViewHolder holder = (BeneficiaryAdapter.BeneficiaryViewHolder) viewHolder;

        try{

            // Column 4 holds the displayed name. A row with fewer than five entries throws here
            // and the exception is swallowed, so a recycled holder keeps its previous text.
            holder.nameView.setText(items.get(position).get(4));

        }catch (Exception e){
        }

    }


    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * click Listener interface between Adapter and Activity.
     *
     */
    public interface SelectionCallback {

    }


    public final class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView nameView;
        public final BeneficiaryAdapter.SelectionCallback callback;

        public BeneficiaryViewHolder(View itemView, SecretariatSelection callback) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textname);


            this.callback = callback;
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {

            // getAdapterPosition gives the row's current index in the adapter, and that index is
            // used directly on the screen's rowValues.
            final int position = getAdapterPosition();
            final SecretariatSelection screen = (SecretariatSelection) callback;
            // The row comes from the screen's rowValues, not from this adapter's items, so both
            // lists must hold the same rows in the same order.
            final ArrayList<ArrayList<String>> rows = screen.rowValues;
            // Columns map to the screen fields as 0 gpCode, 1 gpName, 3 secretariatCode, 4
            // secretariatName, 5 latitude and 6 longitude; column 2 is only tested below.
            screen.gpCode = rows.get(position).get(0);
            screen.gpName = rows.get(position).get(1);
            screen.secretariatCode = rows.get(position).get(3);
            screen.secretariatName = rows.get(position).get(4);
            screen.latitude = rows.get(position).get(5);
            screen.longitude = rows.get(position).get(6);

            // Column 2 is compared with "0" ignoring case. Either result starts ButtonSelection
            // with the same six extras, all taken from the screen fields just set, so the extras
            // and the fields always agree.
            if (rows.get(position).get(2).equalsIgnoreCase("0")) {
                Intent intent = new Intent(screen, ButtonSelection.class);
                intent.putExtra("secretariatName", screen.secretariatName);
                intent.putExtra("gpCode", screen.gpCode);
                intent.putExtra("secretariatCode", screen.secretariatCode);
                intent.putExtra("gpName", screen.gpName);
                intent.putExtra("captured_latitude", screen.latitude);
                intent.putExtra("captured_longitude", screen.longitude);
                screen.startActivity(intent);
            } else {

                Intent intent = new Intent(screen, ButtonSelection.class);
                intent.putExtra("secretariatName", screen.secretariatName);
                intent.putExtra("gpCode", screen.gpCode);
                intent.putExtra("secretariatCode", screen.secretariatCode);
                intent.putExtra("gpName", screen.gpName);
                intent.putExtra("captured_latitude", screen.latitude);
                intent.putExtra("captured_longitude", screen.longitude);
                screen.startActivity(intent);
            }
        }
    }
}
