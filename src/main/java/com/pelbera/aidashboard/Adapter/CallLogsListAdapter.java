/*
 * Lists call log entries with a name, duration, date, call-type icon and checkbox. Tapping a row
 * or its checkbox flips that entry's selected flag in the caller's CallLogsModel list and reports
 * the position to OnCallLogSelectListener, which is left to refresh the views.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.CallLogsModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class CallLogsListAdapter extends RecyclerView.Adapter<CallLogsListAdapter.CallLogListHolder> {

    public Context context;
    private OnCallLogSelectListener onCallLogSelectListener;
    /**
     * The caller's list, not a copy; selection state is written straight into its items.
     */
    private ArrayList<CallLogsModel> callLogsModels;

    public CallLogsListAdapter(Context context, ArrayList<CallLogsModel> callLogsModels, OnCallLogSelectListener onCallLogSelectListener) {
        this.context = context;
        this.callLogsModels = callLogsModels;
        this.onCallLogSelectListener = onCallLogSelectListener;
    }

    @Override
    public CallLogListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View appItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_logs, parent, false);
        return new CallLogListHolder(appItemView);
    }

    @Override
    public void onBindViewHolder(final CallLogListHolder viewHolder, final int position) {
        viewHolder.txName.setText(callLogsModels.get(position).getName());
        viewHolder.txDuration.setText(callLogsModels.get(position).getDuration());
        viewHolder.txDate.setText(callLogsModels.get(position).getDate());

        String type = callLogsModels.get(position).getType();

        // Type matching ignores case, and Rejected and Blocked share one icon; any other type
        // string sets no icon on this row.
        if (type.equalsIgnoreCase("Incoming")) {
            viewHolder.ivAppIcon.setImageResource(R.drawable.ic_incoming_calls);
        } else if (type.equalsIgnoreCase("Outgoing")) {
            viewHolder.ivAppIcon.setImageResource(R.drawable.ic_dialed_calls);
        } else if (type.equalsIgnoreCase("Missed")) {
            viewHolder.ivAppIcon.setImageResource(R.drawable.ic_missed_calls);
        } else if (type.equalsIgnoreCase("Rejected")) {
            viewHolder.ivAppIcon.setImageResource(R.drawable.ic_blocked_calls);
        } else if (type.equalsIgnoreCase("Blocked")) {
            viewHolder.ivAppIcon.setImageResource(R.drawable.ic_blocked_calls);
        }

        // check model is selected or Not
        if (callLogsModels.get(position).isSelected()) {
            viewHolder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
        } else {
            viewHolder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
        }

        // Forwards a tap on the checkbox to the row, so both toggle through the same handler.
        viewHolder.ivSelectedApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.itemView.performClick();
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag, then reports the bind-time position. No notify method is
                // called here, so the checkbox image changes only once the listener refreshes the
                // list.
                callLogsModels.get(position).setSelected(!callLogsModels.get(position).isSelected());
                onCallLogSelectListener.onSelectCallLog(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return callLogsModels.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets values.
     */
    static class CallLogListHolder extends RecyclerView.ViewHolder {
        TextView txName, txDate;
        TextView txDuration;
        ImageView ivSelectedApp, ivAppIcon;
        CallLogListHolder(View view) {
            super(view);
            txName = view.findViewById(R.id.tx_app_name);
            txDuration = view.findViewById(R.id.tx_call_duration);
            txDate = view.findViewById(R.id.tx_date);
            ivSelectedApp = view.findViewById(R.id.iv_select_selection);
            ivAppIcon = view.findViewById(R.id.iv_app_icon);
        }
    }

    /**
     * Told the position of each toggled entry; the new state is read from that model's isSelected.
     */
    public interface OnCallLogSelectListener {
        void onSelectCallLog(int position);
    }
}
