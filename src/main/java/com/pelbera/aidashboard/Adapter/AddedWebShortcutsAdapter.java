/*
 * Lists saved web shortcuts, each row showing a site name, its URL and a checkbox. Checkbox taps
 * are written straight into the model list the caller passed in, so the caller reads the selection
 * from that same list. The delete icon does not remove anything here. It reports the row position
 * to the listener, and any change to the list has to be made by the caller and then announced to
 * the adapter.
 */
package com.pelbera.aidashboard.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.AddedWebShortcutModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class AddedWebShortcutsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Kept as the caller's own list rather than a copy, so selection changes and removals made on
     * either side are seen by both.
     */
    ArrayList<AddedWebShortcutModel> addedWebShortcutsModels;
    public OnShortcutsSelectListener onShortcutsSelectListener;

    public AddedWebShortcutsAdapter(Context context, ArrayList<AddedWebShortcutModel> addedWebShortcutsModels, OnShortcutsSelectListener onShortcutsSelectListener) {
        this.context = context;
        this.addedWebShortcutsModels = addedWebShortcutsModels;
        this.onShortcutsSelectListener=onShortcutsSelectListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View bView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_added_web_shortcuts, parent, false);
        return new WebShortcutHolder(bView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof WebShortcutHolder) {
            WebShortcutHolder cHolder = (WebShortcutHolder) holder;

            cHolder.txWebSiteName.setText(addedWebShortcutsModels.get(pos).getWebSiteName());
            cHolder.txWebSiteUrl.setText(addedWebShortcutsModels.get(pos).getWebSiteUrl());

            // Both branches set the state because holders are recycled, and a reused row would
            // otherwise show the previous item's check.
            if (addedWebShortcutsModels.get(pos).isSelected()){
                cHolder.cbSelectedWebSite.setChecked(true);
            }else {
                cHolder.cbSelectedWebSite.setChecked(false);
            }
            // A tap is written back to the model, so the row keeps it when it is bound again.
            cHolder.cbSelectedWebSite.setOnClickListener(v -> addedWebShortcutsModels.get(pos).setSelected(cHolder.cbSelectedWebSite.isChecked()));

            cHolder.ivDeleteShortcut.setOnClickListener(v->{
                // Flag 1 is the only value this adapter sends, and it marks a delete tap.
                onShortcutsSelectListener.OnSelectShortcut(pos,1);
            });
        }
    }

    @Override
    public int getItemCount() {
        return addedWebShortcutsModels.size();
    }

    public class WebShortcutHolder extends RecyclerView.ViewHolder {

        ImageView ivDeleteShortcut;
        TextView txWebSiteName,txWebSiteUrl;
        CheckBox cbSelectedWebSite;

        public WebShortcutHolder(View itemView) {
            super(itemView);
            ivDeleteShortcut = itemView.findViewById(R.id.iv_delete_web_shortcut);
            txWebSiteName = itemView.findViewById(R.id.tx_website_name);
            txWebSiteUrl = itemView.findViewById(R.id.tx_website_url);
            cbSelectedWebSite = itemView.findViewById(R.id.cb_web_site);
        }
    }

    /**
     * Implemented by the owner of the list, which receives the row position and an action flag.
     */
    public interface OnShortcutsSelectListener {
        public void OnSelectShortcut(int pos, int flag);
    }
}
