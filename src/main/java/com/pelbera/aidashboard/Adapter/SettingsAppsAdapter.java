/*
 * Shows one section's items in a single layout, each row with a drawable and a name. A tap on a
 * row sends only its position in this section's list. SettingsAdapter creates this adapter for
 * each section row and wraps the listener so the section index is added. The list is held by
 * reference, and its size is read on each getItemCount call.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.SettingsAppsModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

/**
 * Shows the items of one settings section, each an icon and a name.
 */
public class SettingsAppsAdapter extends RecyclerView.Adapter<SettingsAppsAdapter.SettingsAppsHolder> {
    Context context;
    ArrayList<SettingsAppsModel> settingsAppsModels;
    public OnSettingSelectListner onSettingSelectListner;

    public SettingsAppsAdapter(Context context, ArrayList<SettingsAppsModel> settingsAppsModels, OnSettingSelectListner onSettingSelectListner) {
        this.context = context;
        this.settingsAppsModels = settingsAppsModels;
        this.onSettingSelectListner = onSettingSelectListner;
    }

    @NonNull
    @Override
    public SettingsAppsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_dynamic, parent, false);
        return new SettingsAppsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsAppsHolder holder, int pos) {
        // getDrawableId is passed straight to setImageResource, so it must be a drawable resource
        // id from R.
        holder.ivSettings.setImageResource(settingsAppsModels.get(pos).getDrawableId());
        holder.txSettingName.setText(settingsAppsModels.get(pos).getSettingName());

        // The whole item view takes the tap, so any part of the icon or the name counts.
        holder.itemView.setOnClickListener(v -> {
            // pos is the position the row had when it was bound; the listener uses it as an index
            // into the same list given to the constructor.
            onSettingSelectListner.OnSelectItem(pos);
        });
    }

    @Override
    public int getItemCount() {
        return settingsAppsModels.size();
    }

    public class SettingsAppsHolder extends RecyclerView.ViewHolder {

        ImageView ivSettings;
        TextView txSettingName;

        public SettingsAppsHolder(View itemView) {
            super(itemView);
            ivSettings = itemView.findViewById(R.id.iv_settings);
            // Both ids must exist in item_settings_dynamic, or the bind step fails on a null view.
            txSettingName = itemView.findViewById(R.id.tx_setting_name);
        }
    }

    /**
     * Receives the index of the tapped item in the list passed to the constructor.
     */
    public interface OnSettingSelectListner {
        void OnSelectItem(int position);
    }
}
