/*
 * Shows a checkbox list of apps. Each row's name and icon are looked up from its model's package
 * name through ApkInfoExtractor, and its checkbox image follows the model's selected flag. Tapping
 * a row or its checkbox flips that flag in the shared list and passes the position to
 * OnAppSelectListener. The adapter never notifies RecyclerView itself, so the checkbox redraws
 * only when the caller rebinds the row.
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

public class UninstallAppsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The caller's own list, stored by reference, so selection flags written here are visible to
     * whoever passed it in.
     */
    public ArrayList<AppModel> appsModels;
    /**
     * Called after every toggle without a null check, so it must be non-null.
     */
    public OnAppSelectListener onAppSelect;

    public UninstallAppsListAdapter(Context context, ArrayList<AppModel> appsModels, OnAppSelectListener onAppSelectListener) {
        this.context = context;
        this.appsModels = appsModels;
        this.onAppSelect = onAppSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uninstall_apps, parent, false);
        return new AppsListHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever returns AppsListHolder, so this check always passes.
        if (holder instanceof AppsListHolder) {

            final AppsListHolder viewHolder = (AppsListHolder) holder;

            // A new extractor is built on every bind, so the name and icon lookup runs each time a
            // row comes into view.
            ApkInfoExtractor extractor = new ApkInfoExtractor(context);
            String pkg = appsModels.get(position).getPackageDetails();
            String appName = extractor.GetAppName(pkg);
            viewHolder.txAppName.setText(appName);
            Drawable img = extractor.getAppIconByPackageName(pkg);
            viewHolder.ivAppIcon.setImageDrawable(img);

            if (appsModels.get(position).isSelected()) {
                viewHolder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
            } else {
                viewHolder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
            }

            // The checkbox forwards its tap to the row, so both targets run the same toggle.
            viewHolder.ivSelectedApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.itemView.performClick();
                }
            });

            // The position is captured at bind time; if the list changes without a rebind, a tap
            // toggles whatever model now sits at that index.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag, e.g. false becomes true; the image set above stays
                    // the same until the row is rebound.
                    if (appsModels.get(position).isSelected()) {
                        appsModels.get(position).setSelected(false);
                    } else {
                        appsModels.get(position).setSelected(true);
                    }

                    onAppSelect.onSelectApp(position);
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
        ImageView ivSelectedApp, ivAppIcon;

        AppsListHolder(View itemView) {
            super(itemView);
            txAppName = itemView.findViewById(R.id.tx_app_name);
            ivSelectedApp = itemView.findViewById(R.id.iv_select_selection);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);

        }

    }

    /**
     * Receives the index of the row just toggled; the model already holds its new state when this
     * is called.
     */
    public interface OnAppSelectListener {
        void onSelectApp(int position);
    }
}
