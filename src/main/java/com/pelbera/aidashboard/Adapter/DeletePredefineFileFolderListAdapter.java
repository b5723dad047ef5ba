/*
 * Shows selectable file and folder entries with a checkbox and a folder or file icon, and reports
 * two kinds of tap through one callback that carries an action code. A checkbox tap flips the
 * model's selected flag, redraws only that checkbox, and sends action 0. A tap anywhere else on
 * the row sends action 1 without touching the selection. The list is shared with the caller, so
 * the listener sees the updated flag when it is called.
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

public class DeletePredefineFileFolderListAdapter extends RecyclerView.Adapter<DeletePredefineFileFolderListAdapter.DeletePredefineFileFolderListHolder> {
    /**
     * The list is owned by the caller, and selection flags are changed in place.
     */
    private ArrayList<SelectedFileFolderModel> fileFoldersList;
    private OnDeletePreFileFolderListener onSelectListener;
    private Context context;

    public DeletePredefineFileFolderListAdapter(Context context, ArrayList<SelectedFileFolderModel> fileFoldersList, OnDeletePreFileFolderListener onSelectListener) {
        this.context = context;
        this.fileFoldersList = fileFoldersList;
        this.onSelectListener = onSelectListener;
    }

    @Override
    public DeletePredefineFileFolderListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This uses the same row layout and view ids as the other file and app list adapters.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_uninstall_apps, parent, false);
        return new DeletePredefineFileFolderListHolder(v);
    }

    @Override
    public void onBindViewHolder(DeletePredefineFileFolderListHolder holder, int position) {

        holder.txAppName.setText(fileFoldersList.get(position).getFileStr());
        // The checkbox and icon are set from the model on each bind, so recycled holders show the
        // current row.
        if (fileFoldersList.get(position).isSelected()) {
            holder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
        } else {
            holder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
        }

        if (fileFoldersList.get(position).isFileDirectory()) {
            holder.ivAppIcon.setImageResource(R.drawable.ic_folder);
        } else {
            holder.ivAppIcon.setImageResource(R.drawable.ic_file);
        }

        holder.ivSelectedApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and the holder's image is updated to match, with no
                // notify call, so the other rows are not rebound. For example, a selected row
                // becomes unselected and shows the unselected box.
                if(fileFoldersList.get(position).isSelected()) {
                    fileFoldersList.get(position).setSelected(false);
                    holder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
                } else {
                    fileFoldersList.get(position).setSelected(true);
                    holder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
                }
                // Action 0 means the checkbox toggled, and the flag has already been changed by
                // the time the listener runs.
                onSelectListener.onDeletePreFileFolder(position, 0);

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 means a plain row tap, and the selection stays as it was.
                onSelectListener.onDeletePreFileFolder(position, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileFoldersList.size();
    }

    public interface OnDeletePreFileFolderListener {
        /**
         * The action is 0 for a checkbox toggle and 1 for a row tap. The position is the one
         * captured at bind time.
         */
        void onDeletePreFileFolder(int position, int action);
    }


    static class DeletePredefineFileFolderListHolder extends RecyclerView.ViewHolder {

        TextView txAppName;
        ImageView ivSelectedApp;
        ImageView ivAppIcon;

        DeletePredefineFileFolderListHolder(View itemView) {
            super(itemView);
            txAppName = itemView.findViewById(R.id.tx_app_name);
            ivSelectedApp = itemView.findViewById(R.id.iv_select_selection);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
        }
    }
}
