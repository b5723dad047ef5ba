/*
 * Shows a grid or list of predefined folders, each with a label and a drawable taken from its
 * model. Binding only copies the name and drawable id into the row. A tap on a row passes its
 * position to OnPreDefineSelectListener, and the adapter keeps no selection state of its own.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.PredefineFoldersModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class PreDefineListAdapter extends RecyclerView.Adapter<PreDefineListAdapter.PreDefinedListHolder> {
    /**
     * The list belongs to the caller, and entries are read on each bind but never changed.
     */
    private ArrayList<PredefineFoldersModel> buttonListModels;
    private OnPreDefineSelectListener onButtonSelectListener;
    private Context context;

    public PreDefineListAdapter(Context context, ArrayList<PredefineFoldersModel> buttonListModels, OnPreDefineSelectListener onButtonSelectListener) {
        this.context = context;
        this.buttonListModels = buttonListModels;
        this.onButtonSelectListener = onButtonSelectListener;
    }

    @Override
    public PreDefinedListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the item_file_manager layout, whose iv_icon and tx_button_name ids the holder looks
        // up.
        View v = LayoutInflater.from(context).inflate(R.layout.item_file_manager, parent, false);
        return new PreDefinedListHolder(v);
    }

    @Override
    public void onBindViewHolder(PreDefinedListHolder holder, int position) {

        holder.txButtonLabel.setText(buttonListModels.get(position).getFolderName());
        // The model stores a drawable resource id, so the image is set straight from the resource
        // without any lookup.
        holder.ivButton.setImageResource(buttonListModels.get(position).getDrawableId());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position that was captured when the row was bound.
                onButtonSelectListener.onPreDefineButtonSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return buttonListModels.size();
    }

    public interface OnPreDefineSelectListener {
        void onPreDefineButtonSelect(int position);
    }


    /**
     * Caches the label and icon views, found once for each inflated row.
     */
    static class PreDefinedListHolder extends RecyclerView.ViewHolder {

        TextView txButtonLabel;
        ImageView ivButton;

        PreDefinedListHolder(View itemView) {
            super(itemView);
            ivButton = itemView.findViewById(R.id.iv_icon);
            txButtonLabel = itemView.findViewById(R.id.tx_button_name);
        }
    }
}
