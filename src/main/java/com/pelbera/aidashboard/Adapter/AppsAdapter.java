/*
 * Backs an app picker in which category headers and app rows share one RecyclerView, and lets the
 * user select apps, place each in a three-column grid slot and lock them. Binding reads the shown
 * list, stringList. Filtering builds a new shown list of app rows whose label starts with the
 * typed text and swaps it in when results are published. Tapping an unselected app opens a row and
 * column dialog that writes position, row, column and location into its AppModel, while tapping a
 * selected app clears it. On Samsung devices with the needed activation and license, the lock
 * toggle also disables or enables the app through SuperLockState, and deselecting, confirming a
 * slot and toggling a lock each call OnItemSelect with the position and view type 1.
 */
package com.pelbera.aidashboard.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbera.aidashboard.Activity.AppSelection;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.ApkInfoExtractor;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.SessionManager;
import com.pelbera.aidashboard.Knox.startup.SuperLockState;
import com.pelbera.aidashboard.Knox.utils.PackageUtils;
import com.pelbera.aidashboard.Model.AppModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

/**
 * Lists category headers (view type 0) and app rows (view type 1) in one list. The shown list
 * drives binding and the selection returned to the caller; filtering always starts from the list
 * the adapter was given.
 */
public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Receives the adapter position of an app row whose selection, slot or lock changed; every
     * call in this adapter passes view type 1.
     */
    public OnItemSelect onItemSelect;
    public Context context;
    /**
     * The list currently shown: bind, the click handlers, getItemViewType and getSelectedAppsList
     * all index into it, and publishResults replaces it with each filter result.
     */
    public ArrayList<AppModel> stringList;
    /**
     * Last filter result, built on the filter's worker thread; it is the same object
     * publishResults then installs as stringList.
     */
    public ArrayList<AppModel> stringFilterList;
    /**
     * Keeps the list given to the constructor, so an empty query can restore the full
     * header-plus-app list after stringList has been replaced.
     */
    private final ArrayList<AppModel> allAppsList;
    /**
     * Held in a field so the OK listener, created before show(), can dismiss this same dialog.
     */
    private AppCompatDialog alertDialogBatteryOptimization;

    /**
     * The caller's list is stored by reference, not copied, as both the shown list and the full
     * list.
     */
    public AppsAdapter(Context context, ArrayList<AppModel> stringList, OnItemSelect onItemSelect) {
        this.context = context;
        this.stringList = stringList;
        this.allAppsList = stringList;
        this.onItemSelect = onItemSelect;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is trimmed once here, so a query of only spaces counts as empty
                // and restores the full list.
                String charString = constraint.toString().trim();

                FilterResults filterResults = new FilterResults();
                // An empty query returns allAppsList itself, headers included; publishResults
                // reads only values, not count.
                if (charString.isEmpty()) {
                    stringFilterList = allAppsList;
                    filterResults.values = stringFilterList;
                } else {
                    ArrayList<AppModel> filteredList = new ArrayList<AppModel>();
                    ApkInfoExtractor extractor = new ApkInfoExtractor(context);

                    // Matching is a case-insensitive prefix test on the trimmed label: for the
                    // query "ca", "Camera" and "calculator" match but "My Calendar" does not, and
                    // the result carries no category headers.
                    for (AppModel appdetail : allAppsList) {

                        // searching conditions: only app items (view type 1) are matched by name
                        if (appdetail.getViewType() == 1) {
                            String appName = extractor.GetAppName(appdetail.getPackageDetails());
                            
                            if (!TextUtils.isEmpty(appName.toLowerCase())) {
                                if (appName.trim().toLowerCase().startsWith(charString.trim().toLowerCase())) {
                                    filteredList.add(appdetail);
                                }
                            }
                        }
                    }
                    // The filtered list holds the same AppModel objects as allAppsList, so
                    // selection and lock changes made during a search remain after the query is
                    // cleared.
                    stringFilterList = filteredList;
                    filterResults.values = stringFilterList;
                    filterResults.count = stringFilterList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping stringList changes what every later bind, click and getSelectedAppsList
                // call sees; notifyDataSetChanged rebinds every row because the positions no
                // longer line up.
                stringList = (ArrayList<AppModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0: category header, 1: app item
        if (viewType == 0) {
            View headerLayoutView = LayoutInflater.from(context).inflate(R.layout.item_category_header_section, parent, false);
            return new SectionViewHolder(headerLayoutView);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.card_view_layout, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            ApkInfoExtractor extractor = new ApkInfoExtractor(context);

            String packageName = stringList.get(position).getPackageDetails();

            // check apk details

            if (stringList.get(position).getPackageDetails().equals("com.dialer")) {
                viewHolder.textView_App_Name.setText("Phone");
                viewHolder.imageView.setImageResource(R.drawable.ic_dia);
            } else {
                String appName = extractor.GetAppName(packageName);
                viewHolder.textView_App_Name.setText(appName);

                Drawable appIcon = extractor.getAppIconByPackageName(packageName);
                viewHolder.imageView.setImageDrawable(appIcon);
            }
            viewHolder.textView_App_Package_Name.setText(packageName);

            // show if app is existed or Not
            if (PackageUtils.isPackageExisted(context, stringList.get(position).getPackageDetails())) {
                viewHolder.ivSelection.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivSelection.setVisibility(View.GONE);
            }

            // check model is selected or Not
            if (stringList.get(position).isSelected()) {
                viewHolder.ivSelection.setImageResource(R.drawable.check_box_selected_icon_teal);
            } else {
                viewHolder.ivSelection.setImageResource(R.drawable.check_box_unselected_icon_teal);
            }

            // check app is locked or not
            if (stringList.get(position).isLocked()) {
                viewHolder.ivLockApp.setImageResource(R.drawable.ic_locked_new);

            } else {
                viewHolder.ivLockApp.setImageResource(R.drawable.ic_unlocked_new);
            }

            // hide samsung knox feature by default
            viewHolder.ivLockApp.setVisibility(View.GONE);

            // A tap on the checkbox runs the row's own click handler, so both go through one
            // selection path.
            viewHolder.ivSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.itemView.performClick();
                }
            });

            // Uses the position captured when this row was bound. Locked apps cannot be selected.
            // A selected app is cleared and given position -1; an unselected one is marked
            // selected at once, and the grid dialog fills in its slot.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!stringList.get(position).isLocked()) {
                        if (stringList.get(position).isSelected()) {
                            stringList.get(position).setSelected(false);
                            stringList.get(position).setPosition(-1);
                            notifyDataSetChanged();
                            onItemSelect.onAppSelected(position, 1);
                        } else {
                            // The dialog only opens here; setSelected(true) on the next line runs
                            // before a slot is picked, and the callback fires from the dialog's
                            // Select button.
                            showGridSelection(position);
                            stringList.get(position).setSelected(true);
                        }
                    } else {
                        Toast.makeText(context, "Please enable application for add to dashboard.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Flips the lock flag first; on Samsung devices the Knox calls below may then act on
            // it or undo it.
            viewHolder.ivLockApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stringList.get(position).isLocked()) {
                        stringList.get(position).setLocked(false);
                    } else {
                        stringList.get(position).setLocked(true);
                    }

                    //      check SuperLockState

                    if (CustomDashboardApplication.isDeviceSamsung()) {
                        try {
                            SuperLockState mSuperLockState = SuperLockState.getInstance(context);
                            // Device calls happen only when activation is supported and the
                            // license is active; otherwise only the flag changes.
                            if (mSuperLockState.supportedActivation() && mSuperLockState.isESDKLicenseActivated()) {
                                if (stringList.get(position).isLocked()) {
                                    boolean isActionSuccess = false;

                                    try {
                                        isActionSuccess = mSuperLockState.setDisableApplication(stringList.get(position).getPackageDetails());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // If disabling returns false or throws, the flag goes back to
                                    // unlocked and a toast explains. A disabled app is also
                                    // deselected.
                                    if (!isActionSuccess) {
                                        Toast.makeText(context, "This app cannot be disabled.", Toast.LENGTH_SHORT).show();
                                        stringList.get(position).setLocked(false);
                                    } else {
                                        if (SessionManager.getInstance(context).getIsShowDisableAppDialog()) {
                                            showEnableDisableApplicationDialog(context, "Disabling a app will stop the application and remove the icon from the device.", false);
                                        }
                                        if (stringList.get(position).isSelected()) {
                                            stringList.get(position).setSelected(false);
                                        }
                                    }
                                } else {
                                    // Unlocking enables the package again and, unless the user
                                    // turned the notice off, explains that its icon returns as the
                                    // last one.
                                    mSuperLockState.setEnableApplication(stringList.get(position).getPackageDetails());

                                    if (SessionManager.getInstance(context).getIsShowEnableAppDialog()) {
                                        showEnableDisableApplicationDialog(context, "Enabling the app will add icon on the device. It will be the last app icon.", true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the Knox layer is printed and swallowed, and the
                            // flag flip made above then stands.
                            e.printStackTrace();
                        }
                    }

                    // Redraws only this row, then reports its new lock and selection state to the
                    // owner.
                    notifyItemChanged(position);

                    onItemSelect.onAppSelected(position, 1);
                }
            });

        } else if (holder instanceof SectionViewHolder) {
            final SectionViewHolder appHeader = (SectionViewHolder) holder;
            // Shows the category name with its app count, for example "Games (4)".
            appHeader.tx_category_name.setText(stringList.get(position).getAppCategory() + " (" + stringList.get(position).getCategoryAppsSize() + ")");
        }
    }

    /**
     * Buy Now hands control back to AppSelection by setting RESULT_OK with is_launch_billing set
     * to true and finishing it; with any other context the button only dismisses the dialog.
     */
    private void showSubscriptionAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage("Your subscription is not active. Please enable subscription to use this feature.")
                .setCancelable(false)
                .setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (context instanceof AppSelection) {
                            Intent intent = new Intent();
                            intent.putExtra("is_launch_billing", true);

                            ((AppSelection) context).setResult(Activity.RESULT_OK, intent);
                            ((AppSelection) context).finish();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    @Override
    public int getItemViewType(int position) {
        // Any view type other than 0 is treated as an app row, so only layouts 0 and 1 are ever
        // requested.
        if (stringList.get(position).getViewType() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing.
        return stringList != null ? stringList.size() : 0;
    }

    /**
     * Returns the shown list itself: not a copy and not only the selected items. It includes
     * headers and unselected apps, and after a search it is the filtered list.
     */
    public ArrayList<AppModel> getSelectedAppsList() {
        return stringList;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView tx_category_name;

        public SectionViewHolder(View view) {
            super(view);
            tx_category_name = view.findViewById(R.id.category_name);

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView imageView;
        public TextView textView_App_Name;
        public TextView textView_App_Package_Name;
        ImageView ivSelection;
        public ImageView ivLockApp;

        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            imageView = (ImageView) view.findViewById(R.id.imageview);
            textView_App_Name = (TextView) view.findViewById(R.id.Apk_Name);
            textView_App_Package_Name = (TextView) view.findViewById(R.id.Apk_Package_Name);
            ivSelection = (ImageView) view.findViewById(R.id.iv_select);
            ivLockApp = (ImageView) view.findViewById(R.id.iv_lock);
        }
    }

    /**
     * On API levels above Marshmallow, OK opens the system battery-optimization settings and
     * stores 1 under is_power_optimize; on older levels it only closes the dialog.
     */
    void showBatteryOptimizationDialog() {
        alertDialogBatteryOptimization = new AppCompatDialog(context);
        alertDialogBatteryOptimization.setContentView(R.layout.custom_popup_message);
        Button btnOK = alertDialogBatteryOptimization.findViewById(R.id.btn_ok);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    context.startActivity(intent);
                    CustomDashboardApplication.setInt(context, Consts.is_power_optimize, 1);
                }
                alertDialogBatteryOptimization.dismiss();
            }
        });

        // A transparent window background and a full-width, centred window leave the dialog's look
        // to custom_popup_message.
        alertDialogBatteryOptimization.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogBatteryOptimization.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialogBatteryOptimization.getWindow().setGravity(Gravity.CENTER);
        alertDialogBatteryOptimization.show();
    }

    public interface OnItemSelect {
        void onAppSelected(int position, int viewType);
    }

    /**
     * The checkbox takes effect only on OK: if it is checked, it turns off the session flag for
     * this kind of notice, enable or disable as chosen by isEnable, so the lock handler stops
     * showing it.
     */
    public void showEnableDisableApplicationDialog(final Context mContext, final String message, final boolean isEnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_launcher);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent because the AlertDialog attaches the view itself.
        View convertView = inflater.inflate(R.layout.item_do_not_show, null);

        CheckBox doNotShowCheckBox = convertView.findViewById(R.id.cb_do_now_show);

        builder.setView(convertView);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (doNotShowCheckBox.isChecked()) {
                    if (isEnable) {
                        SessionManager.getInstance(mContext).setIsShowEnableAppDialog(false);
                    } else {
                        SessionManager.getInstance(mContext).setIsShowDisableAppDialog(false);
                    }
                }
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    // show grid selection dialog

    private void showGridSelection(int position) {
        // Not cancelable, so it closes only through Select; the row has already been marked
        // selected and always gets a slot.
        AppCompatDialog dialog = new AppCompatDialog(context);
        dialog.setContentView(R.layout.item_grid_selection);
        dialog.setCancelable(false);

        Spinner spRow = dialog.findViewById(R.id.spinner_row);
        Spinner spColumn = dialog.findViewById(R.id.spinner_column);
        Button btnSelect = dialog.findViewById(R.id.btn_select);

        ArrayList<Integer> row = new ArrayList<>();
        ArrayList<Integer> column = new ArrayList<>();
        // The row range comes from the shown list size, header rows included, or from
        // AppSelection.totalAppsSize when that is positive.
        int size = stringList.size();
        if (context instanceof AppSelection) {
            if (((AppSelection) context).totalAppsSize > 0) {
                size = ((AppSelection) context).totalAppsSize;
            }
        }

        // Three or fewer items fall back to 30, which gives 10 rows.
        if (size <= 3) {
            size = 30;
        }

        // Rows run from 1 to ceil(size/3): 10 items give rows 1 to 4, and the fallback of 30 gives
        // rows 1 to 10.
        for (int i = 1; i <= Math.ceil(size / 3.0); i++) {
            row.add(i);
        }

        for (int j = 1; j <= 3; j++) {
            column.add(j);
        }

        spRow.setAdapter(new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item, row));
        spColumn.setAdapter(new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item, column));

        btnSelect.setOnClickListener(view -> {
            int selectedRow = 1;
            int selectedColumn = 1;

            // Each value stays 1 if reading its spinner throws, for example when a null selection
            // fails to unbox.
            try {
                selectedRow = (int) spRow.getSelectedItem();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                selectedColumn = (int) spColumn.getSelectedItem();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String location = selectedRow + "," + selectedColumn;
            int selectedPosition = 0;

            // Turns the 1-based row and column into a 0-based slot in a three-wide grid: row 2,
            // column 3 gives (2-1)*3+3-1 = 5, and row 1, column 2 gives 1. Both branches follow
            // the same formula, and location would be "2,3".
            if (selectedRow > 1) {
                selectedPosition = (selectedRow - 1) * 3 + selectedColumn - 1;
            } else {
                selectedPosition = selectedColumn - 1;
            }

            stringList.get(position).setPosition(selectedPosition);
            stringList.get(position).setRow(selectedRow);
            stringList.get(position).setColumn(selectedColumn);
            stringList.get(position).setLocation(location);

            // Rebinds every row before telling the owner; the dialog closes last.
            notifyDataSetChanged();

            onItemSelect.onAppSelected(position, 1);
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
