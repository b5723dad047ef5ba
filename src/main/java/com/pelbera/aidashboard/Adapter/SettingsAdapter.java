package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.SettingsModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

/**
 * Lists the settings sections. Each row shows the section title and a grid of its items through
 * SettingsAppsAdapter. A tap on an item reaches the listener as (item position, section position).
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsHolder> {
    Context context;
    ArrayList<SettingsModel> settingsModels;
    public OnSettingSelectListner onSettingSelectListner;

    public SettingsAdapter(Context context, ArrayList<SettingsModel> settingsModels, OnSettingSelectListner onSettingSelectListner) {
        this.context = context;
        this.settingsModels = settingsModels;
        this.onSettingSelectListner = onSettingSelectListner;
    }

    @NonNull
    @Override
    public SettingsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
        return new SettingsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsHolder holder, int pos) {
        holder.txSetting.setText(settingsModels.get(pos).getSettingName());

        // The section's position goes with every item tap, so the listener can tell equal item
        // positions of different sections apart.
        final int section = pos;
        holder.recSettingsApps.setAdapter(new SettingsAppsAdapter(context, settingsModels.get(pos).getSettingsAppsModels(), new SettingsAppsAdapter.OnSettingSelectListner() {
            @Override
            public void OnSelectItem(int position) {
                onSettingSelectListner.OnSelectItem(position, section);
            }
        }));
    }

    @Override
    public int getItemCount() {
        return settingsModels.size();
    }

    public class SettingsHolder extends RecyclerView.ViewHolder {

        TextView txSetting;
        RecyclerView recSettingsApps;

        public SettingsHolder(View itemView) {
            super(itemView);
            txSetting = itemView.findViewById(R.id.tx_setting);
            recSettingsApps = itemView.findViewById(R.id.recycler_view);
            recSettingsApps.setLayoutManager(new GridLayoutManager(context, 3));
            recSettingsApps.setNestedScrollingEnabled(false);
        }
    }

    /**
     * position is the item's index in its section, adapter the section's index in the list.
     */
    public interface OnSettingSelectListner {
        void OnSelectItem(int position, int adapter);
    }
}
