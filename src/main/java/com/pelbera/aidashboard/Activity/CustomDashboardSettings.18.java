package com.pelbera.aidashboard.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pelbera.aidashboard.Adapter.AddedWebShortcutsAdapter;
import com.pelbera.aidashboard.Adapter.CallLogsListAdapter;
import com.pelbera.aidashboard.Adapter.ClearAppsDataListAdapter;
import com.pelbera.aidashboard.Adapter.DeleteFileFolderListAdapter;
import com.pelbera.aidashboard.Adapter.DeletePredefineFileFolderListAdapter;
import com.pelbera.aidashboard.Adapter.FileModelListAdapter;
import com.pelbera.aidashboard.Adapter.PreDefineListAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleAdapter;
import com.pelbera.aidashboard.Adapter.ScheduleEventListAdapter;
import com.pelbera.aidashboard.Adapter.SettingsAdapter;
import com.pelbera.aidashboard.Adapter.SettingsAppsAdapter;
import com.pelbera.aidashboard.Adapter.UninstallAppsListAdapter;
import com.pelbera.aidashboard.Adapter.WebCookiesListAdapter;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Extra.Consts;
import com.pelbera.aidashboard.Extra.OnResponseListener;
import com.pelbera.aidashboard.Model.SelectedFileFolderModel;
import com.pelbera.aidashboard.Model.SubSelectedFileFolderModel;
import com.pelbera.aidashboard.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Settings screen that combines many list adapters and routes their selection callbacks here. Each
 * list keeps a "select all" checkbox whose state is cleared as soon as a single row is toggled.
 */
public class CustomDashboardSettings extends BaseActivity implements SettingsAppsAdapter.OnSettingSelectListner, SettingsAdapter.OnSettingSelectListner, UninstallAppsListAdapter.OnAppSelectListener, ClearAppsDataListAdapter.OnClearAppSelectListener, PurchasesUpdatedListener, OnResponseListener, ScheduleAdapter.OnScheduleSelectListner, ScheduleEventListAdapter.OnEventSelectListner, AddedWebShortcutsAdapter.OnShortcutsSelectListener, CallLogsListAdapter.OnCallLogSelectListener, WebCookiesListAdapter.OnWebCookieSelectListener, DeletePredefineFileFolderListAdapter.OnDeletePreFileFolderListener, DeleteFileFolderListAdapter.OnDeleteFileFolderListener, PreDefineListAdapter.OnPreDefineSelectListener, FileModelListAdapter.OnSelectListener
{

    private Context                      context;
    /**
     * Candidate files and folders for deletion. Only entries whose isSelected() is true are
     * removed by deleteFileFolders().
     */
    ArrayList<SelectedFileFolderModel>   deleteFileFolderModels;
    public ClearAppsDataListAdapter      clearAppsDataListAdapter;
    public UninstallAppsListAdapter      uninstallAppsListAdapter;
    public WebCookiesListAdapter         webCookiesListAdapter;
    public CallLogsListAdapter           callLogsListAdapter;
    ImageView                            ivUninstallSelectAll, ivClearAppsDataSelectAll, ivCallLogsSelectAll, ivWebCookieSelectAll;
    /**
     * One select-all flag per list. Each pairs with the matching checkbox ImageView and is reset
     * by that list's row-select callback.
     */
    boolean                              isSelectAllSelected, isSelectAllClearDataSelected, isSelectAllCallLogsSelected, isSelectAllWebCookiesSelected;

    /**
     * Chooses what a date picked in showTimePickerDialog applies to. Values 0 to 4 are handled;
     * any other value only stores customDateLong.
     */
    private int                          currentWipeSelection;
    /**
     * Epoch-millisecond lower bounds for the delete-file filters, used for types 1 to 4. They are
     * read as they stand when a folder is scanned, so they must be set first; at their default of
     * 0, every entry with a positive timestamp passes.
     */
    long                                 todayTime, yesterdayTime, lastWeekTime, lastMonthTime;

    /**
     * Lists the top-level entries of the shared Documents folder changed after the cutoff chosen
     * by selectedDeleteFileFolderType. It does not descend into subfolders. It returns an empty
     * list when the folder is absent, empty, unreadable or any step throws.
     */
    ArrayList<SubSelectedFileFolderModel> getDocumentFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> docfolders = new ArrayList<>();
        try
        {
            // Custom cutoff used only by type 5.
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);

            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            // Stays 0 if the package lookup fails. Type 0 then keeps every entry with a positive
            // lastModified.
            long installTime = 0;

            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            // Gets the shared storage root from the app's private dir by taking the text before
            // the first "Android". For example, "/storage/emulated/0/Android/data/pkg/files" gives
            // "/storage/emulated/0/", so this becomes "/storage/emulated/0/Documents".
            String[] substr = fileString.split("Android");
            String documentString = substr[0] + "Documents";
            File documentFile = new File(documentString);
            // listFiles() returns null when the path is not a readable directory, hence the null
            // check.
            File[] listFiles = documentFile.listFiles();
            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    // lastModified() is 0 when it cannot be read, so such entries never pass a
                    // cutoff at or after the epoch.
                    Date fileDate = new Date(listFiles[i].lastModified());
                    // Type 0 is since install, 1 today, 2 yesterday, 3 last week, 4 last month and
                    // 5 the custom date. Any other type adds nothing. after() is strict, so an
                    // entry stamped exactly at the cutoff is left out.
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            // The id is the index in listFiles, not in the result. Ids can
                            // therefore skip numbers when entries are filtered out.
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            docfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return docfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared Pictures
     * folder.
     */
    ArrayList<SubSelectedFileFolderModel> getPicturesFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> picsfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            // Same root derivation as in getDocumentFolderDetails. If getExternalFilesDir returns
            // null, toString throws and the outer catch returns an empty list.
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;
            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "Pictures";
            File picturesFile = new File(documentString);
            File[] listFiles = picturesFile.listFiles();
            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            picsfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return picsfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared Music folder.
     */
    ArrayList<SubSelectedFileFolderModel> getMusicFolderDetails()
    {

        ArrayList<SubSelectedFileFolderModel> musicfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;
            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "Music";
            File musicFile = new File(documentString);
            File[] listFiles = musicFile.listFiles();
            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            musicfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return musicfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared Movies folder.
     */
    ArrayList<SubSelectedFileFolderModel> getMoviesFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> moviesfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;
            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "Movies";
            File moviesFile = new File(documentString);
            File[] listFiles = moviesFile.listFiles();

            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return moviesfolders;
    }

    /**
     * Same scan and cutoff rules as getDocumentFolderDetails, applied to the shared DCIM folder.
     */
    ArrayList<SubSelectedFileFolderModel> getDCIMFolderDetails()
    {
        ArrayList<SubSelectedFileFolderModel> moviesfolders = new ArrayList<>();
        try
        {
            String fileString = getExternalFilesDir(null).toString();
            Log.e("fileString", fileString);
            String[] substr = fileString.split("Android");
            long longDate = CustomDashboardApplication.getCustomLong(context, Consts.deleteFilesDateLong);
            int selectedType = CustomDashboardApplication.getInt(context, Consts.selectedDeleteFileFolderType);
            long installTime = 0;

            try
            {
                installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                String dateStr = simpleDate.format(new Date(installTime));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            String documentString = substr[0] + "DCIM";
            File moviesFile = new File(documentString);
            File[] listFiles = moviesFile.listFiles();

            if (listFiles != null && listFiles.length > 0)
            {
                for (int i = 0; i < listFiles.length; i++)
                {
                    Date fileDate = new Date(listFiles[i].lastModified());
                    if (selectedType == 0)
                    {
                        if (fileDate.after(new Date(installTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 1)
                    {
                        if (fileDate.after(new Date(todayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 2)
                    {
                        if (fileDate.after(new Date(yesterdayTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 3)
                    {
                        if (fileDate.after(new Date(lastWeekTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 4)
                    {
                        if (fileDate.after(new Date(lastMonthTime)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                    else if (selectedType == 5)
                    {
                        if (fileDate.after(new Date(longDate)))
                        {
                            moviesfolders.add(new SubSelectedFileFolderModel(i, listFiles[i].getAbsolutePath(), true, listFiles[i].isDirectory()));
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return moviesfolders;
    }

    @Override
    public void onSelectApp(int position)
    {
        if (isSelectAllSelected)
        {
            ivUninstallSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllSelected = false;
        }
        uninstallAppsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectClearApp(int position)
    {
        if (isSelectAllClearDataSelected)
        {
            ivClearAppsDataSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllClearDataSelected = false;
        }
        clearAppsDataListAdapter.notifyDataSetChanged();
    }

    /**
     * Recursively removes every selected path by running rm -rf once per entry, then reloads the
     * list.
     */
    private void deleteFileFolders()
    {
        List<String> fileDeleteCommands = new ArrayList<>();
        try
        {
            // Takes a snapshot of the selected entries first, so the loop below works on a fixed
            // set.
            ArrayList<SelectedFileFolderModel> sheduleEventNameListpos = new ArrayList<>();
            for (int i = 0; i < deleteFileFolderModels.size(); i++)
            {
                if (deleteFileFolderModels.get(i).isSelected())
                {
                    sheduleEventNameListpos.add(deleteFileFolderModels.get(i));
                }
            }
            for (int i = 0; i < sheduleEventNameListpos.size(); i++)
            {
                if (sheduleEventNameListpos.get(i).isSelected())
                {
                    // The argument list is reused, so it is cleared before each path is added.
                    fileDeleteCommands.clear();
                    fileDeleteCommands.add("/system/bin/rm");
                    fileDeleteCommands.add("-rf");
                    fileDeleteCommands.add(sheduleEventNameListpos.get(i).getFileStr());
                    // The command runs without a shell, so the path is one argument and spaces or
                    // shell characters in it are not interpreted.
                    ProcessBuilder builder = new ProcessBuilder(fileDeleteCommands);
                    final Process process = builder.start();
                    // Waits for each rm before starting the next one, so getDeleteFiles only runs
                    // after all of them finish. Exit codes are not checked, so a failed rm does
                    // not stop the rest.
                    process.waitFor();
                }
            }
            getDeleteFiles();
        }
        catch (Exception ignored)
        {
            // If start() or waitFor() throws, the remaining paths are skipped, the list is not
            // reloaded, and the exception text is shown instead.
            Toast.makeText(CustomDashboardSettings.this, ignored.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * First step of choosing a custom cutoff. The chosen day is passed to showTimePickerDialog,
     * which stores the combined date and time.
     */
    public void showDatePickerDialog()
    {
        try
        {
            // Use the current date as the default date in the picker
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
            // needed.
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);
            // Create a new instance of DatePickerDialog
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day)
                {
                    // Starts from the current time, so the hour and minute carried into the time
                    // picker are the current ones.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    SimpleDateFormat simple = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String simpleDate = simple.format(new Date(calendar.getTimeInMillis()));
                    showTimePickerDialog(calendar);
                }
            }, year, month, day);
            dialog.setTitle(getResources().getString(R.string.select_date));
            // Blocks future days, since the value is used as a "changed after" cutoff.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.show();
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
    }

    /**
     * Second step of choosing a custom cutoff. calendarCustomDate supplies the day and the picker
     * supplies hour and minute.
     */
    public void showTimePickerDialog(final Calendar calendarCustomDate)
    {
        try
        {
            int hour = calendarCustomDate.get(Calendar.HOUR_OF_DAY);
            int minute = calendarCustomDate.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog
            TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute)
                {
                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int currentDate = calendar.get(Calendar.DATE);

                    // A fresh instance keeps the current seconds and milliseconds. Only year,
                    // month, day, hour and minute are overwritten below.
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, calendarCustomDate.get(Calendar.YEAR));
                    calendar.set(Calendar.MONTH, calendarCustomDate.get(Calendar.MONTH));
                    calendar.set(Calendar.DAY_OF_MONTH, calendarCustomDate.get(Calendar.DATE));
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    SimpleDateFormat simple = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String simpleDate = simple.format(new Date(calendar.getTimeInMillis()));

                    // customDateLong is always stored. The branches below decide which
                    // feature-specific value is also stored or refreshed.
                    CustomDashboardApplication.setCustomLong(context, Consts.customDateLong, calendar.getTimeInMillis());
                    if (currentWipeSelection == 0)
                    {
                        // On Samsung devices, selection 0 refreshes the uninstall list instead of
                        // storing a file-delete cutoff.
                        if (CustomDashboardApplication.isDeviceSamsung())
                        {
                            getUninstallList();
                        }
                        else
                        {
                            // Stores the cutoff before getDeleteFiles runs, so type 5 filtering
                            // reads the new value.
                            CustomDashboardApplication.setCustomLong(context, Consts.deleteFilesDateLong, calendar.getTimeInMillis());
                            getDeleteFiles();
                        }
                    }
                    else if (currentWipeSelection == 1)
                    {
                        // Only refreshes here. The clear-data list relies on the customDateLong
                        // stored above.
                        getCleanAppsDataList();
                    }
                    else if (currentWipeSelection == 2)
                    {
                        CustomDashboardApplication.setCustomLong(context, Consts.deleteFilesDateLong, calendar.getTimeInMillis());
                    }
                    else if (currentWipeSelection == 3)
                    {
                        CustomDashboardApplication.setCustomLong(context, Consts.webCookiesDateLong, calendar.getTimeInMillis());
                    }
                    else if (currentWipeSelection == 4)
                    {
                        CustomDashboardApplication.setCustomLong(context, Consts.webCookiesDateLong, calendar.getTimeInMillis());
                    }

                }
            }, hour, minute, false);
            dialog.setTitle(getResources().getString(R.string.select_time));
            dialog.show();
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onSelectCallLog(int position)
    {
        if (isSelectAllCallLogsSelected)
        {
            ivCallLogsSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllCallLogsSelected = false;
        }
        callLogsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectWebCookie(int position)
    {
        if (isSelectAllWebCookiesSelected)
        {
            ivWebCookieSelectAll.setImageResource(R.drawable.check_box_unselected_icon);
            isSelectAllWebCookiesSelected = false;
        }
        webCookiesListAdapter.notifyDataSetChanged();
    }

}
