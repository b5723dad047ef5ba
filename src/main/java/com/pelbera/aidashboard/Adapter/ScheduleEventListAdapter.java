package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.ScheduleEventModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

/**
 * Lists schedule events: name, day and start to end time, with a delete button. The adapter never
 * removes an event itself; the delete tap goes to the listener.
 */
public class ScheduleEventListAdapter extends RecyclerView.Adapter<ScheduleEventListAdapter.ScheduleEventHolder> {
    Context context;
    ArrayList<ScheduleEventModel> scheduleEventModels;
    public OnEventSelectListner onEventSelectListner;

    public ScheduleEventListAdapter(Context context, ArrayList<ScheduleEventModel> scheduleEventModels, OnEventSelectListner onEventSelectListner) {
        this.context = context;
        this.scheduleEventModels = scheduleEventModels;
        this.onEventSelectListner = onEventSelectListner;
    }

    @NonNull
    @Override
    public ScheduleEventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_event, parent, false);
        return new ScheduleEventHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleEventHolder holder, int pos) {
        holder.txEventName.setText(scheduleEventModels.get(pos).getEventName());
        holder.txDayName.setText(scheduleEventModels.get(pos).getDay());
        holder.txEventTime.setText(scheduleEventModels.get(pos).getStartTime() + " - " + scheduleEventModels.get(pos).getEndTime());

        // A delete tap passes the event's group id with tag 1; the listeners delete by group id.
        holder.relDelete.setOnClickListener(v -> {
            onEventSelectListner.OnSelectEvent(pos, scheduleEventModels.get(pos).getGroupId(), 1);
        });
    }

    @Override
    public int getItemCount() {
        return scheduleEventModels.size();
    }

    public class ScheduleEventHolder extends RecyclerView.ViewHolder {

        TextView txEventName, txDayName, txEventTime;
        View relDelete;

        public ScheduleEventHolder(View itemView) {
            super(itemView);
            txEventName = itemView.findViewById(R.id.tx_event_name);
            txDayName = itemView.findViewById(R.id.tx_day_name);
            txEventTime = itemView.findViewById(R.id.tx_event_time);
            relDelete = itemView.findViewById(R.id.rel_delete);
        }
    }

    /**
     * tag tells the action: 1 is a delete request for the events of group id.
     */
    public interface OnEventSelectListner {
        void OnSelectEvent(int pos, String id, int tag);
    }
}
