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

/**
 * Adapter for FileModel entries, drawn with the shared app-row layout. The holder's field names
 * map onto its name, checkbox and icon views.
 */
public class FileModelListAdapter extends RecyclerView.Adapter<FileModelListAdapter.FileModelListHolder> {
    private ArrayList<FileModel> buttonListModels;
    private OnSelectListener onSelectListener;
    private Context context;

    public FileModelListAdapter(Context context, ArrayList<FileModel> buttonListModels, OnSelectListener onSelectListener) {
        this.context = context;
        this.buttonListModels = buttonListModels;
        this.onSelectListener = onSelectListener;
    }

    @Override
    public FileModelListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_uninstall_apps, parent, false);
        // The holder expects tx_app_name, iv_select_selection and iv_app_icon in
        // item_uninstall_apps.
        return new FileModelListHolder(v);
    }

    @Override
    public void onBindViewHolder(FileModelListHolder buttonListHolder, int position) {

        // The label is the model's file name. The checkbox and icon are also rebuilt from the
        // model on every bind.
        buttonListHolder.txButtonLabel.setText(buttonListModels.get(position).getFileName());
        if (buttonListModels.get(position).isSelected()) {
            buttonListHolder.ivSelection.setImageResource(R.drawable.check_box_selected_icon);
        } else {
            buttonListHolder.ivSelection.setImageResource(R.drawable.check_box_unselected_icon);
        }

        // Only directories get the folder icon. All other entries show the file icon.
        if (buttonListModels.get(position).isFileDirectory()) {
            buttonListHolder.ivButton.setImageResource(R.drawable.ic_folder);
        } else {
            buttonListHolder.ivButton.setImageResource(R.drawable.ic_file);
        }

        buttonListHolder.ivSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonListModels.get(position).isSelected()) {
                    buttonListModels.get(position).setSelected(false);
                    buttonListHolder.ivSelection.setImageResource(R.drawable.check_box_selected_icon);
                } else {
                    buttonListModels.get(position).setSelected(true);
                    buttonListHolder.ivSelection.setImageResource(R.drawable.check_box_unselected_icon);
                }
                notifyDataSetChanged();
            }
        });

        // A row tap only reports the bind-time position. Selection is changed through the checkbox
        // alone.
        buttonListHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectListener.onSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return buttonListModels.size();
    }

    /**
     * Gets the position of a tapped row. No model change happens before the call.
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }

    static class FileModelListHolder extends RecyclerView.ViewHolder {

        TextView txButtonLabel;
        ImageView ivSelection;
        ImageView ivButton;

        FileModelListHolder(View itemView) {
            super(itemView);
            txButtonLabel = itemView.findViewById(R.id.tx_app_name);
            ivSelection = itemView.findViewById(R.id.iv_select_selection);
            ivButton = itemView.findViewById(R.id.iv_app_icon);
        }
    }
}
