/*
 * Lists FileModel entries by file name, with a folder or file icon and a selection checkbox. A
 * checkbox tap flips the entry's selected flag in the shared list and then calls
 * notifyDataSetChanged, so onBindViewHolder redraws each checkbox from its flag. A tap on the rest
 * of the row only passes the position to OnSelectListener and leaves the selection unchanged.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.FileModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class FileModelListAdapter extends RecyclerView.Adapter<FileModelListAdapter.FileModelListHolder> {
    /**
     * The list is shared with the caller, and selection flags are written into its FileModel
     * entries.
     */
    private ArrayList<FileModel> fileModels;
    private OnSelectListener onSelectListener;
    private Context context;

    public FileModelListAdapter(Context context, ArrayList<FileModel> fileModels, OnSelectListener onSelectListener) {
        this.context = context;
        this.fileModels = fileModels;
        this.onSelectListener = onSelectListener;
    }

    @Override
    public FileModelListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the adapter's context and the item_uninstall_apps layout, whose view ids the holder
        // expects.
        View v = LayoutInflater.from(context).inflate(R.layout.item_uninstall_apps, parent, false);
        return new FileModelListHolder(v);
    }

    @Override
    public void onBindViewHolder(FileModelListHolder holder, int position) {

        holder.txFileName.setText(fileModels.get(position).getFileName());
        // Both images come from the model on every bind, which keeps recycled holders in line with
        // their current row.
        if (fileModels.get(position).isSelected()) {
            holder.ivSelection.setImageResource(R.drawable.check_box_selected_icon);
        } else {
            holder.ivSelection.setImageResource(R.drawable.check_box_unselected_icon);
        }

        if (fileModels.get(position).isFileDirectory()) {
            holder.ivFileIcon.setImageResource(R.drawable.ic_folder);
        } else {
            holder.ivFileIcon.setImageResource(R.drawable.ic_file);
        }

        holder.ivSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles the entry at the position captured when the holder was bound.
                if(fileModels.get(position).isSelected()) {
                    fileModels.get(position).setSelected(false);
                    holder.ivSelection.setImageResource(R.drawable.check_box_selected_icon);
                } else {
                    fileModels.get(position).setSelected(true);
                    holder.ivSelection.setImageResource(R.drawable.check_box_unselected_icon);
                }
                // Rebinding every row redraws each checkbox from its updated flag.
                notifyDataSetChanged();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps report the position only, and the selection stays the same.
                onSelectListener.onSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileModels.size();
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * Caches the name text and the two images, found once for each inflated row.
     */
    static class FileModelListHolder extends RecyclerView.ViewHolder {

        TextView txFileName;
        ImageView ivSelection;
        ImageView ivFileIcon;

        FileModelListHolder(View itemView) {
            super(itemView);
            txFileName = itemView.findViewById(R.id.tx_app_name);
            ivSelection = itemView.findViewById(R.id.iv_select_selection);
            ivFileIcon = itemView.findViewById(R.id.iv_app_icon);
        }
    }
}
