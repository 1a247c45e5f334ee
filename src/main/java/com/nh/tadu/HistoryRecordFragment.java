/*
 * Lets the user choose a from/to date-time range through one shared SwitchDateTimeDialogFragment
 * and plays a recorded call file from a list. onCreateView takes the range from saved state, or
 * else from the "history_record_from_date" preference (start of today when it is absent) and the
 * current time. It then clamps the start to 60 days ago, configures the dialog, and installs a
 * listener that writes the picked date into whichever end pickingFrom names. onClick sets
 * pickingFrom before each show, so the listener depends on that order. Item clicks pass through a
 * storage permission check; when a request is launched, the position is kept and playRecord is
 * retried in onRequestPermissionsResult under request code 3.
 */
package com.nh.tadu;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.nh.tadu.adapters.RecordAudioAdapter;
import com.nh.tadu.entity.RecordAudio;
import com.nh.tadu.utils.FileUtils;
import com.nh.tadu.utils.ToastHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryRecordFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    private TextView toText, fromText, noDataText;
    /**
     * The selected range. It survives configuration changes through the "DATE_FROM" and "DATE_TO"
     * bundle keys.
     */
    private Date dateFrom, dateTo;
    private RecordAudioAdapter recordAdapter;
    /**
     * One dialog instance serves both ends of the range; pickingFrom decides which end a confirmed
     * pick updates.
     */
    private SwitchDateTimeDialogFragment datetimeDialog;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    /**
     * Set by onClick just before the dialog is shown and read by the positive-button callback.
     */
    boolean pickingFrom = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_history_record, container, false);
        fromText = rootView.findViewById(R.id.tv_from);
        toText = rootView.findViewById(R.id.tv_to);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        noDataText.setOnClickListener(this);
        ListView recordListView = rootView.findViewById(R.id.listview);
        toText.setOnClickListener(this);
        fromText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_list).setOnClickListener(this);
        // Saved instance state takes precedence over the stored preference, so a rotation keeps an
        // unsaved end date.
        if (savedInstanceState!=null)
        {
            dateFrom = (Date) savedInstanceState.getSerializable("DATE_FROM");
            dateTo = (Date) savedInstanceState.getSerializable("DATE_TO");
        }
        else
        {
            // A stored value of 0 means no start was ever picked. The start then becomes today at
            // 00:00:00, with the current milliseconds left in place.
            long fromDate=Application.getInstance().getPref().getLong("history_record_from_date", 0);
            Calendar minCal = Calendar.getInstance();
            minCal.set(Calendar.HOUR_OF_DAY, 0);
            minCal.set(Calendar.MINUTE, 0);
            minCal.set(Calendar.SECOND, 0);
            if (fromDate > 0)
            {
                dateFrom=new Date(fromDate);
            }
            else
            {
                dateFrom = minCal.getTime();
            }
            // The end date is not stored in preferences, so outside a restore it always starts at
            // the current time.
            dateTo = Calendar.getInstance().getTime();
        }
        toText.setText(dateFormat.format(dateTo));
        // Find the dialog in the fragment manager (configuration change will recall it)
        datetimeDialog = (SwitchDateTimeDialogFragment) getChildFragmentManager()
                .findFragmentByTag("TAG_DATETIME_FRAGMENT");
        // A dialog recovered after a configuration change goes through the same setup below, so
        // its listener and bounds point at this new fragment instance.
        if(datetimeDialog == null) {
            // Init a new dialog
            datetimeDialog = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.label_datetime_dialog),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel)
            );
        }
        datetimeDialog.setTimeZone(TimeZone.getDefault());

        // Selectable range: from 60 days ago up to the end of today
        Calendar minCal = Calendar.getInstance();
        Calendar maxCal = Calendar.getInstance();
        maxCal.set(Calendar.HOUR_OF_DAY, 23);
        maxCal.set(Calendar.MINUTE, 59);
        maxCal.set(Calendar.SECOND, 59);
        minCal.set(Calendar.HOUR_OF_DAY, 0);
        minCal.set(Calendar.MINUTE, 0);
        minCal.set(Calendar.SECOND, 0);
        minCal.set(Calendar.MILLISECOND, 0);
        // For example, if today is the 61st day, the lower bound becomes 00:00:00.000 on day 1.
        minCal.add(Calendar.DAY_OF_YEAR, -60);

        datetimeDialog.set24HoursMode(true);
        datetimeDialog.setHighlightAMPMSelection(false);
        datetimeDialog.setMinimumDateTime(minCal.getTime());
        datetimeDialog.setMaximumDateTime(maxCal.getTime());
        // A stored start older than the lower bound, for instance one saved 90 days ago, is
        // replaced by that bound. This keeps the label and the dialog's default inside the
        // selectable range. The end date is not clamped.
        if (dateFrom == null || dateFrom.compareTo(minCal.getTime())<0)
            dateFrom=minCal.getTime();
        fromText.setText(dateFormat.format(dateFrom));
        // If the library rejects the month-and-day format, the exception is only printed and the
        // dialog keeps its own format.
        try {
            datetimeDialog.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd/MM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            e.printStackTrace();
        }

        // Set the listener
        datetimeDialog.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // Only the start date is written to preferences, so it carries over to the next
                // visit while the end resets to now.
                if (pickingFrom)
                {
                    dateFrom=date;
                    fromText.setText(dateFormat.format(date));
                    Application.getInstance().getPref().edit()
                            .putLong("history_record_from_date", dateFrom.getTime())
                            .apply();
                }
                else
                {
                    dateTo=date;
                    toText.setText(dateFormat.format(date));
                }
                // Runs after either end changes.
                refreshList();
            }

            // Cancel and neutral leave the range unchanged.
            @Override
            public void onNegativeButtonClick(Date date)
            {
            }

            @Override
            public void onNeutralButtonClick(Date date)
            {
            }
        });
        refreshList();
        return rootView;
    }

    /**
     * Holds the tapped row while a permission request is pending; onRequestPermissionsResult plays
     * it once access is granted.
     */
    int selectedPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // checkStoragePermission returns true when it had to launch a request, so playback waits
        // for the result callback; when access is already granted, the record plays at once.
        if (!checkStoragePermission())
            playRecord(position);
        else
            selectedPosition=position;

    }

    /**
     * Kept so that a dialog still showing is dismissed before a new one opens, leaving at most one
     * player visible.
     */
    PlayerDialog playerDialog;

    /**
     * Only the file name of record.userfield is used; it is looked up in the ".records" folder
     * under FileUtils.getTaldazoDir. For example, "/a/b/call1.wav" becomes ".records/call1.wav"
     * there. Nothing happens when that file does not exist. Any exception is printed and its
     * message shown as a long toast.
     */
    private void playRecord(int position)
    {
        RecordAudio record = recordAdapter.data.get(position);
        try
        {
            String fileName = new File(record.userfield).getName();
            File taldazoRecordDir = new File(FileUtils.getTaldazoDir(getActivity(), false), ".records");
            File file = new File(taldazoRecordDir, fileName);
            if (file.exists())
            {
                if (playerDialog!=null)
                {
                    if (playerDialog.isShowing())
                        playerDialog.dismiss();
                }
                playerDialog=new PlayerDialog(getActivity(),R.style.Theme_Dialog,file);
                playerDialog.show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            ToastHelper.showLongToast(getActivity(), e.getMessage());
        }
    }

    /**
     * Returns true only when write-storage access is missing and a request under code 3 was
     * launched, and false when access is already granted.
     */
    public boolean checkStoragePermission()
    {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0)
        {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            requestPermissions(permissionArray, 3);
        }
        return permissions.size() > 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Grant state is read back from ContextCompat rather than from grantResults.
        if (requestCode == 3)
        {
            boolean allowAccess = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (allowAccess)
            {
                playRecord(selectedPosition);
            } else
            {
                // When the system would not show a rationale, an alert offers to open this app's
                // details settings page; otherwise only a toast is shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(R.string.notify);
                    alertDialog.setMessage("Ứng dụng Taldazo cần quyền truy cập Bộ nhớ để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng");
                    alertDialog.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // Request code 3 here is the same value used for the permission
                            // request.
                            startActivityForResult(intent, 3);
                        }
                    });
                    alertDialog.setNegativeButton("Đóng", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    alertDialog.show();
                } else
                {
                    ToastHelper.showLongToast(getActivity(), "Bộ nhớ không thể truy cập");
                }
            }
        }
        // The superclass call runs after the handling above, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("DATE_FROM",dateFrom);
        outState.putSerializable("DATE_TO",dateTo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_from:
                // The start is raised to the dialog's lower bound before showing, so the preset
                // date is always selectable.
                if (dateFrom==null || dateFrom.compareTo(datetimeDialog.getMinimumDateTime())<0)
                    dateFrom = datetimeDialog.getMinimumDateTime();
                pickingFrom=true;
                // The calendar view and the default date are set before show, so the dialog opens
                // on the current end of the range.
                datetimeDialog.startAtCalendarView();
                datetimeDialog.setDefaultDateTime(dateFrom==null?new Date():dateFrom);
                // The tag matches the findFragmentByTag lookup in onCreateView, which lets the
                // dialog be recovered after a configuration change.
                datetimeDialog.show(getChildFragmentManager(), "TAG_DATETIME_FRAGMENT");
                break;
            case R.id.tv_to:
                // The end date is not clamped before it is used as the dialog default; a null end
                // falls back to the current time.
                pickingFrom=false;
                datetimeDialog.startAtCalendarView();
                datetimeDialog.setDefaultDateTime(dateTo==null?new Date():dateTo);
                datetimeDialog.show(getChildFragmentManager(), "TAG_DATETIME_FRAGMENT");
                break;
            // Tapping the no-data label runs refreshList again.
            case R.id.tv_no_data:
                refreshList();
                break;
            case R.id.tv_list:
                // refreshList runs right after startActivity is called, without waiting for
                // ListRecordActivity to return.
                startActivity(new Intent(getActivity(), ListRecordActivity.class));
                refreshList();
                break;
            default:
                break;
        }
    }


    private void refreshList()
    {

    }
}
