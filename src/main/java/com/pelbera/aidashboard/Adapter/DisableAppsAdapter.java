/*
 * Shows apps with their name, package string, icon and a lock toggle icon. Each bind fills the
 * name and icon from ApkInfoExtractor, except for "com.dialer", which gets a fixed label and a
 * bundled icon. The lock icon reflects isLocked. Tapping it does not change the model or the image
 * here; it asks DisableAppsInterface for the opposite state, passing the position, the model and
 * the lock value wanted.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;

import java.util.List;

public class DisableAppsAdapter extends RecyclerView.Adapter<DisableAppsAdapter.DisableAppsHolder> {
    private Context context;
    private List<AppModel> appsList;
    private DisableAppsInterface disableAppsInterface;

    public DisableAppsAdapter(Context context, List<AppModel> appsList, DisableAppsInterface disableAppsInterface) {
        this.context = context;
        this.appsList = appsList;
        this.disableAppsInterface = disableAppsInterface;
    }

    @Override
    public DisableAppsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.item_disable_apps, parent, false);
        return new DisableAppsHolder(v);
    }

    @Override
    public void onBindViewHolder(DisableAppsHolder disableAppsHolder, int position) {
        final AppModel app = appsList.get(position);

        ApkInfoExtractor extractor = new ApkInfoExtractor(context);
        String packageName = app.getPackageDetails();
        // For this package the label "Phone" and the ic_dia drawable are used, and
        // ApkInfoExtractor is not called.
        if (app.getPackageDetails().equals("com.dialer")) {
            disableAppsHolder.tvAppName.setText("Phone");
            disableAppsHolder.ivAppIcon.setImageResource(R.drawable.ic_dia);
        } else {
            // The name and the icon have separate try blocks, so a failed name lookup still lets
            // the icon lookup run. On failure the stack trace is printed and that view is left as
            // it was.
            try {
                String appName = extractor.GetAppName(packageName);
                disableAppsHolder.tvAppName.setText(appName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Drawable icon = extractor.getAppIconByPackageName(packageName);
                disableAppsHolder.ivAppIcon.setImageDrawable(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every row shows the raw package string, including the special-cased package.
        disableAppsHolder.tvPackageName.setText(packageName);

        // The icon is chosen from the model on each bind, so it only changes after the model
        // changes and the row is bound again.
        if(app.isLocked()){
            disableAppsHolder.ivDisable.setImageResource(R.drawable.ic_locked_new);
        } else {
            disableAppsHolder.ivDisable.setImageResource(R.drawable.ic_unlocked_new);
        }

        disableAppsHolder.ivDisable.setOnClickListener(view -> {
            // The value asked for is the inverse of the current state. For example, a locked app
            // produces lock=false.
            disableAppsInterface.onDisableApp(position, app, !app.isLocked());
        });
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    class DisableAppsHolder extends RecyclerView.ViewHolder {

        TextView tvAppName;
        TextView tvPackageName;
        ImageView ivAppIcon;
        ImageView ivDisable;

        public DisableAppsHolder(View itemView) {
            super(itemView);
            ivDisable = itemView.findViewById(R.id.iv_disable);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvPackageName = itemView.findViewById(R.id.tv_app_package_name);
        }
    }

    public interface DisableAppsInterface {
        /**
         * Receives the position, the model and the wanted lock state; this adapter never applies
         * the change itself.
         */
        void onDisableApp(int position, AppModel app, boolean lock);
    }
}
