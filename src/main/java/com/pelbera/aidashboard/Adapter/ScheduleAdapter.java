/*
 * Binds a list of day models to a RecyclerView and gives each row one of two layouts, picked by
 * the day's selected flag. The list is held by reference, so the caller's changes to it are what
 * the adapter draws. A tap leaves the model unchanged and only reports the toggled state. Because
 * the layout follows the flag, the caller must change the model and then notify the adapter, or
 * the row keeps its old layout.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.ScheduleDaysModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

/**
 * Shows the weekdays of the add-event dialog. A selected day uses item_schedule_days_selected, the
 * others item_schedule_days. A tap reports the day's position and its new state; the listener
 * updates the model and redraws.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleDayHolder> {
    Context context;
    ArrayList<ScheduleDaysModel> scheduleDaysModels;
    public OnScheduleSelectListner onScheduleSelectListner;

    public ScheduleAdapter(Context context, ArrayList<ScheduleDaysModel> scheduleDaysModels, OnScheduleSelectListner onScheduleSelectListner) {
        this.context = context;
        this.scheduleDaysModels = scheduleDaysModels;
        this.onScheduleSelectListner = onScheduleSelectListner;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks a selected day and 0 any other; onCreateViewHolder turns this number
        // into the layout. RecyclerView keeps recycled holders apart by type, so a selected row is
        // never drawn in an unselected holder.
        return scheduleDaysModels.get(position).isSelected() ? 1 : 0;
    }

    @NonNull
    @Override
    public ScheduleDayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Example: a day with isSelected true gives type 1 and inflates
        // item_schedule_days_selected.
        int layout = viewType == 1 ? R.layout.item_schedule_days_selected : R.layout.item_schedule_days;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ScheduleDayHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleDayHolder holder, int pos) {
        holder.txDayName.setText(scheduleDaysModels.get(pos).getDayName());

        holder.relDay.setOnClickListener(v -> {
            // Sends the opposite of the current flag: tapping a selected day reports false.
            onScheduleSelectListner.OnSelectDay(pos, !scheduleDaysModels.get(pos).isSelected());
        });
    }

    @Override
    public int getItemCount() {
        return scheduleDaysModels.size();
    }

    public class ScheduleDayHolder extends RecyclerView.ViewHolder {

        View relDay;
        TextView txDayName;

        public ScheduleDayHolder(View itemView) {
            super(itemView);
            // One holder class serves both layouts, so both layouts need the ids rel_day and
            // tx_day_name. Without them findViewById returns null and onBindViewHolder fails on
            // that row.
            relDay = itemView.findViewById(R.id.rel_day);
            txDayName = itemView.findViewById(R.id.tx_day_name);
        }
    }

    /**
     * isSelected is the state the tapped day should take.
     */
    public interface OnScheduleSelectListner {
        void OnSelectDay(int position, boolean isSelected);
    }
}
