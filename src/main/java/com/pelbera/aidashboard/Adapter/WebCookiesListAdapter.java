/*
 * Shows a checkbox list in the same row layout as the uninstall list. The first row and the
 * second-to-last row show the model's appInfo text with fixed bundled logos. Every other row looks
 * up its name and icon from the package name via ApkInfoExtractor. Tapping a row or its checkbox
 * flips the model's selected flag in the shared list and passes the position to
 * OnWebCookieSelectListener.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class WebCookiesListAdapter extends RecyclerView.Adapter<WebCookiesListAdapter.WebCookiesListHolder> {
    private Context context;
    private ArrayList<AppModel> appsModels;
    private OnWebCookieSelectListener webCookieSelectListener;

    public WebCookiesListAdapter(Context context, ArrayList<AppModel> appsModels, OnWebCookieSelectListener webCookieSelectListener) {
        this.context = context;
        this.appsModels = appsModels;
        this.webCookieSelectListener = webCookieSelectListener;
    }

    @Override
    public WebCookiesListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uninstall_apps, parent, false);
        return new WebCookiesListHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(WebCookiesListHolder holder, final int position) {

        // Built on every bind, even for the two special rows that do not use it.
        ApkInfoExtractor extractor = new ApkInfoExtractor(context);
        // Row 0 and row size-2 take fixed logos: with 5 items, rows 0 and 3 do, while rows 1, 2
        // and 4 use the package lookup. With 2 items size-2 is 0, so the first branch wins. With 1
        // item size-2 is -1 and never matches.
        if (position == 0) {

            holder.txAppName.setText(appsModels.get(position).getAppInfo());
            // Resources.getDrawable(int) is deprecated but still returns the drawable, without
            // applying a theme.
            holder.ivAppIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.samsung_internet_logo));
        } else if (position == appsModels.size()-2) {
            holder.txAppName.setText(appsModels.get(position).getAppInfo());
            holder.ivAppIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.fire_fox_logo));
        } else {
            String pkg = appsModels.get(position).getPackageDetails();
            String appName = extractor.GetAppName(pkg);
            holder.txAppName.setText(appName);
            Drawable img = extractor.getAppIconByPackageName(pkg);
            holder.ivAppIcon.setImageDrawable(img);
        }

        // Set on every bind so a recycled row never keeps the previous item's checkbox image.
        if (appsModels.get(position).isSelected()) {
            holder.ivSelectedApp.setImageResource(R.drawable.check_box_selected_icon);
        } else {
            holder.ivSelectedApp.setImageResource(R.drawable.check_box_unselected_icon);
        }


        // Forwards the checkbox tap to the row so both share one toggle path.
        holder.ivSelectedApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.performClick();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the listener is called, so the listener reads the new
                // value; the checkbox image refreshes only when the caller rebinds.
                appsModels.get(position).setSelected(!appsModels.get(position).isSelected());
                webCookieSelectListener.onSelectWebCookie(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return appsModels.size();
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the three views looked up once
     * per inflated row.
     */
    static class WebCookiesListHolder extends RecyclerView.ViewHolder {

        TextView txAppName;
        ImageView ivSelectedApp, ivAppIcon;

        WebCookiesListHolder(View itemView) {
            super(itemView);
            txAppName = itemView.findViewById(R.id.tx_app_name);
            ivSelectedApp = itemView.findViewById(R.id.iv_select_selection);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);

        }

    }

    /**
     * Gets the position of the row just toggled.
     */
    public interface OnWebCookieSelectListener {
        void onSelectWebCookie(int position);
    }
}
