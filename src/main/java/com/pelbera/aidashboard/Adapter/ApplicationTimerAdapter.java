/*
 * Shows recorded app usage sessions, each as an icon, app name, package name, date, start time and
 * end time. For most rows the name and icon are looked up on the device from the stored package
 * name when the row is bound. A row whose stored app name is "com.dialer" instead gets a fixed
 * "Phone" label and a bundled icon. Date and time strings are shown exactly as stored in the
 * model.
 */
package com.pelbera.aidashboard.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Model.ApplicationTimerModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

public class ApplicationTimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<ApplicationTimerModel> timerModels;

    public ApplicationTimerAdapter(Context context, ArrayList<ApplicationTimerModel> applicationTimerModelArrayList) {
        this.context = context;
        this.timerModels = applicationTimerModelArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View bView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_analytics, parent, false);
        return new AppTimerHolder(bView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof AppTimerHolder) {
            AppTimerHolder cHolder = (AppTimerHolder) holder;
            // A new extractor is created on every bind, so each lookup queries the device's
            // installed apps afresh.
            final ApkInfoExtractor extractor = new ApkInfoExtractor(context);
            final String packageName = timerModels.get(pos).getAppPackageName();

            // The check is on the stored app name, not the package name, and that stored name then
            // fills the package line with the bundled dialer icon.
            if(timerModels.get(pos).getAppName().equals("com.dialer")){
                cHolder.appName.setText("Phone");
                cHolder.appPackageName.setText(timerModels.get(pos).getAppName());
                cHolder.ivAppIcon.setImageResource(R.drawable.ic_dia);
            }else {
                // Other rows ignore the stored app name and show whatever name the device reports
                // for the package.
                final String appName = extractor.GetAppName(packageName);
                cHolder.appName.setText(appName);
                cHolder.appPackageName.setText(packageName);
                final Drawable appIcon = extractor.getAppIconByPackageName(packageName);
                cHolder.ivAppIcon.setImageDrawable(appIcon);
            }
            // These strings are shown as stored, with no formatting or parsing here.
            cHolder.date.setText(timerModels.get(pos).getDate());
            cHolder.startTime.setText(timerModels.get(pos).getStartTime());
            cHolder.endTime.setText(timerModels.get(pos).getEndTime());
        }
    }

    @Override
    public int getItemCount() {
        return timerModels.size();
    }

    public class AppTimerHolder extends RecyclerView.ViewHolder {

        ImageView ivAppIcon;
        TextView appName, appPackageName, date, startTime, endTime;

        public AppTimerHolder(View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
            appName = itemView.findViewById(R.id.Apk_Name);
            appPackageName = itemView.findViewById(R.id.Apk_Package_Name);
            date = itemView.findViewById(R.id.tx_date);
            startTime = itemView.findViewById(R.id.tx_start_time);
            endTime = itemView.findViewById(R.id.tx_end_time);
        }
    }
}
