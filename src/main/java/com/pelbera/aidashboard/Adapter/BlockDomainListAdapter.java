/*
 * Shows a list of domain strings, one row each with a remove icon. Tapping the icon passes the
 * row's position and its domain to BlockDomainInterface. The adapter itself neither removes the
 * entry nor refreshes, and leaves both to the receiver.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class BlockDomainListAdapter extends RecyclerView.Adapter<BlockDomainListAdapter.BlockDomainListHolder> {

    /**
     * Used as given, so edits the owner makes to this list show up after it notifies the adapter.
     */
    private ArrayList<String> blockDomainsList;
    private Context context;
    private BlockDomainInterface blockDomainInterface;

    public BlockDomainListAdapter(Context context, ArrayList<String> blockDomainsList, BlockDomainInterface blockDomainInterface) {
        this.context = context;
        this.blockDomainsList = blockDomainsList;
        this.blockDomainInterface = blockDomainInterface;
    }

    @NonNull
    @Override
    public BlockDomainListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_block_domain_website, parent, false);
        return new BlockDomainListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BlockDomainListHolder holder, final int position) {
        holder.tvDomainName.setText(blockDomainsList.get(position));

        // The position is the one captured at bind time, and the domain is read from the list when
        // the icon is tapped.
        holder.ivRemoveDomain.setOnClickListener(view -> blockDomainInterface.onRemoveBlockDomain(position, blockDomainsList.get(position)));
    }

    @Override
    public int getItemCount() {
        return blockDomainsList.size();
    }

    class BlockDomainListHolder extends RecyclerView.ViewHolder {
        TextView tvDomainName;
        ImageView ivRemoveDomain;

        public BlockDomainListHolder(@NonNull View itemView) {
            super(itemView);
            tvDomainName = itemView.findViewById(R.id.tv_domain_name);
            ivRemoveDomain = itemView.findViewById(R.id.iv_remove_domain);
        }
    }

    /**
     * Receives the index and the domain text together, so the entry can be located by either.
     */
    public interface BlockDomainInterface {
        void onRemoveBlockDomain(int position, String blockDomain);
    }
}
