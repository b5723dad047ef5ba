/*
 * Shows installed apps as rows with their name, icon and a checkbox, and lets the user toggle a
 * selected flag on each app. The adapter keeps the caller's AppModel list and changes the flags in
 * that list directly. After each toggle it passes the row position to OnClearAppSelectListener.
 * The adapter never calls notify itself, so a checkbox image changes only when its row is bound
 * again. On every bind, the name and icon come from ApkInfoExtractor, looked up by the package
 * string stored in the model.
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

import java.util.ArrayList;

public class ClearAppsDataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The list is shared with the caller, not copied, so selection changes made here are visible
     * to it, and getItemCount reads its current size.
     */
    public ArrayList<AppModel> appsModels;
    public OnClearAppSelectListener onAppSelect;
    public Context context;

    public ClearAppsDataListAdapter(Context context, ArrayList<AppModel> appsModels, OnClearAppSelectListener onAppSelect) {
        this.context = context;
        this.appsModels = appsModels;
        this.onAppSelect = onAppSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_uninstall_apps, parent, false);
        // There is a single view type, so every row gets an AppsListHolder.
        return new AppsListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns AppsListHolder, so this check always passes and the
        // cast below relies on it.
        if (holder instanceof AppsListHolder) {
            final AppsListHolder viewHolder = (AppsListHolder) holder;
            // A new extractor is created for each bind, and the model's package string keys both
            // the name lookup and the icon lookup.
            ApkInfoExtractor extractor = new ApkInfoExtractor(context);
            String packageName = appsModels.get(position).getPackageDetails();
            String appName = extractor.GetAppName(packageName);

            viewHolder.txAppName.setText(appName);
            Drawable icon = extractor.getAppIconByPackageName(packageName);
            viewHolder.ivAppIcon.setImageDrawable(icon);


            // The checkbox image is set from the stored flag on every bind, so a recycled holder
            // never keeps the image of a row it showed earlier.
            if (appsModels.get(position).isSelected()) {
                viewHolder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
            } else {
                viewHolder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
            }

            viewHolder.ivSelectedApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the checkbox is forwarded to the row's click listener, so both
                    // targets run the same toggle.
                    viewHolder.itemView.performClick();
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped in the model before the listener is told. For example, a
                    // row at position 3 with selected false becomes true, and then 3 is reported.
                    if(appsModels.get(position).isSelected()) {
                        appsModels.get(position).setSelected(false);
                    } else {
                        appsModels.get(position).setSelected(true);
                    }
                    onAppSelect.onSelectClearApp(position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return appsModels.size();
    }
    class AppsListHolder extends RecyclerView.ViewHolder {

        TextView txAppName;
        ImageView ivSelectedApp;
        ImageView ivAppIcon;

        AppsListHolder(View itemView) {
            super(itemView);
            txAppName = itemView.findViewById(R.id.tx_app_name);
            ivSelectedApp = itemView.findViewById(R.id.iv_select_selection);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
        }
    }


    public interface OnClearAppSelectListener {
        void onSelectClearApp(int position);
    }
}
