/*
 * Lists apps by package name, showing each app's label and icon looked up through the
 * PackageManager at bind time. The adapter keeps only the package list and a context. The listener
 * passed to the constructor is not stored, and rows have no click handling.
 */
package app.attendance.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvevan.R;

import java.util.List;

public final class SpoofingAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package names in display order; getItemCount follows the size of this list.
     */
    public final List<String> packageNames;


    public final Context context;

    public SpoofingAppAdapter(Context context, List<String> detectedSpoofApps, OnItemClickListener listener) {
        this.packageNames = detectedSpoofApps;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spoofinglist, parent, false);

        return new SpoofingAppAdapter.SpoofingViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SpoofingAppAdapter.SpoofingViewHolder holder = (SpoofingAppAdapter.SpoofingViewHolder) viewHolder;

        try{

            final String packageName = packageNames.get(position);

            try{
                final PackageManager pm = context.getPackageManager();
                // A package that is not installed throws NameNotFoundException, which is caught so
                // that row's label and icon stay as they were.
                final ApplicationInfo info =
                        pm.getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA);
                // getApplicationLabel returns a CharSequence. A label that is not a String throws
                // ClassCastException, which the outer catch absorbs.
                final String label = (String) pm.getApplicationLabel(info);
                holder.labelView.setText(label);
                // The icon comes from a second lookup by package name, separate from the
                // ApplicationInfo fetched above.
                final Drawable icon = pm.getApplicationIcon(packageName);
                holder.iconView.setImageDrawable(icon);
            }
            catch (PackageManager.NameNotFoundException ignored) {
            }
        }catch (Exception ignored){
        }

    }


    @Override
    public final int getItemCount() {
        return packageNames.size();
    }

    public final class SpoofingViewHolder extends RecyclerView.ViewHolder {

        public final TextView labelView;
        public final ImageView iconView;

        public SpoofingViewHolder(View itemView) {
            super(itemView);

            // Row views from spoofinglist: textname holds the label and imageView holds the icon.
            labelView = (TextView) itemView.findViewById(R.id.textname);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
        }

    }

    public interface OnItemClickListener {
    }
}
