/*
 * Lists app permissions with a name and a status icon for each. The icon is a check mark when the
 * model says the permission is given and an error mark when it is not. A tap anywhere on a row
 * hands its position and granted state to the listener, which handles requesting the permission.
 * Icons change only when the row is bound again after the models are updated.
 */
package com.pelbera.aidashboard.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Model.AppPermissionModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class AppPermissionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Held by reference, so after the listener updates a model's state the row needs a rebind to
     * show the new icon.
     */
    ArrayList<AppPermissionModel> appPermissionModels;
    public OnPermissionSelectListener onPermissionSelectListener;

    public AppPermissionListAdapter(Context context, ArrayList<AppPermissionModel> appPermissionModels, OnPermissionSelectListener onPermissionSelectListener) {
        this.context = context;
        this.appPermissionModels = appPermissionModels;
        this.onPermissionSelectListener=onPermissionSelectListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View bView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_permission_list, parent, false);
        return new AppPermissionListHolder(bView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof AppPermissionListHolder) {
            AppPermissionListHolder cHolder = (AppPermissionListHolder) holder;

            cHolder.txLabel.setText(appPermissionModels.get(pos).getPermissionName());

            // The icon is set on every bind in both cases, so a recycled row never keeps the
            // previous item's mark.
            if (appPermissionModels.get(pos).isPermissionGiven())
                cHolder.ivPermissionError.setImageResource(R.drawable.ic_check_mark);
            else cHolder.ivPermissionError.setImageResource(R.drawable.ic_permission_error);

            // The whole row is clickable, not only the icon.
            cHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The granted state is read from the model at click time rather than captured
                    // at bind time, so the listener gets the current value even if the row was not
                    // rebound.
                    onPermissionSelectListener.OnSelectPermission(pos,appPermissionModels.get(pos).isPermissionGiven());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return appPermissionModels.size();
    }

    public class AppPermissionListHolder extends RecyclerView.ViewHolder {


        CardView cvPermission;
        TextView txLabel;
        ImageView ivPermissionError;
        public AppPermissionListHolder(View itemView) {
            super(itemView);
            cvPermission = itemView.findViewById(R.id.cv_permission);
            txLabel = itemView.findViewById(R.id.tx_label);
            ivPermissionError = itemView.findViewById(R.id.iv_permission_error);
        }
    }

    /**
     * Receives the tapped position and whether that permission was already granted.
     */
    public interface OnPermissionSelectListener {
        public void OnSelectPermission(int pos, boolean isPermissionGiven);
    }
}
