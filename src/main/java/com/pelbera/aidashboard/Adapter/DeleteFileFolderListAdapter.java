/*
 * Lists files and folders by their stored string, with a folder or file icon and a checkbox.
 * Tapping the checkbox flips the model's selected flag in the shared list and then calls
 * notifyDataSetChanged, so every visible row is bound again and onBindViewHolder redraws each
 * checkbox from its flag. Tapping elsewhere on the row does not change the selection; it only
 * passes the position to OnDeleteFileFolderListener.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.SelectedFileFolderModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class DeleteFileFolderListAdapter extends RecyclerView.Adapter<DeleteFileFolderListAdapter.DeleteFileFolderListHolder> {
    /**
     * The list belongs to the caller, and toggles write into its SelectedFileFolderModel entries
     * directly.
     */
    private ArrayList<SelectedFileFolderModel> fileFoldersList;
    private OnDeleteFileFolderListener onDeleteFileFolderListener;
    private Context context;

    public DeleteFileFolderListAdapter(Context context, ArrayList<SelectedFileFolderModel> fileFoldersList, OnDeleteFileFolderListener onDeleteFileFolderListener) {
        this.context = context;
        this.fileFoldersList = fileFoldersList;
        this.onDeleteFileFolderListener = onDeleteFileFolderListener;
    }

    @Override
    public DeleteFileFolderListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This reuses the item_uninstall_apps row layout, so the holder looks up the same view ids
        // as the app list adapters do.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_uninstall_apps, parent, false);
        return new DeleteFileFolderListHolder(v);
    }

    @Override
    public void onBindViewHolder(DeleteFileFolderListHolder holder, int position) {
        holder.txAppName.setText(fileFoldersList.get(position).getFileStr());
        // Both images are set from the model on every bind, which is needed because a holder is
        // recycled across rows.
        if (fileFoldersList.get(position).isSelected()) {
            holder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
        } else {
            holder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
        }

        // The icon depends only on isFileDirectory: a directory gets the folder drawable, and
        // anything else gets the file drawable.
        if (fileFoldersList.get(position).isFileDirectory()) {
            holder.ivAppIcon.setImageResource(R.drawable.ic_folder);
        } else {
            holder.ivAppIcon.setImageResource(R.drawable.ic_file);
        }

        holder.ivSelectedApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.ivSelectedApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles the entry at the position captured when the holder was last bound.
                if(fileFoldersList.get(position).isSelected()) {
                    fileFoldersList.get(position).setSelected(false);
                    holder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
                } else {
                    fileFoldersList.get(position).setSelected(true);
                    holder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
                }
                // Binding every row again makes onBindViewHolder redraw each checkbox from its
                // updated model flag.
                notifyDataSetChanged();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap leaves the selection unchanged and only reports the position.
                onDeleteFileFolderListener.onDeleteFileFolder(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileFoldersList.size();
    }

    public interface OnDeleteFileFolderListener {
        void onDeleteFileFolder(int position);
    }


    /**
     * A static holder that caches the three child views, found once for each inflated row.
     */
    static class DeleteFileFolderListHolder extends RecyclerView.ViewHolder {
        TextView txAppName;
        ImageView ivSelectedApp;
        ImageView ivAppIcon;

        DeleteFileFolderListHolder(View itemView) {
            super(itemView);
            txAppName = itemView.findViewById(R.id.tx_app_name);
            ivSelectedApp = itemView.findViewById(R.id.iv_select_selection);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
        }
    }
}
