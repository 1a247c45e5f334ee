/*
 * Stands in for the SwitchDateTime UI library (com.kunzisoft.switchdatetime, not served here): a
 * dialog to pick a date and a time, switching between a calendar and a clock. Only the members
 * the app calls.
 */
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The header shows the chosen date and time; tapping it switches between the calendar and the
 * clock. The chosen moment is kept between the minimum and maximum. The positive button reports it
 * to the listener, the negative one reports it too and only closes.
 */
public class SwitchDateTimeDialogFragment extends DialogFragment {
    private static final String TAG_LABEL = "LABEL";
    private static final String TAG_POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String TAG_NEGATIVE_BUTTON = "NEGATIVE_BUTTON";
    private static final String STATE_DATETIME = "STATE_DATETIME";

    private TimeZone timeZone = TimeZone.getDefault();
    private Calendar dateTimeCalendar = Calendar.getInstance(timeZone);
    private Date minimumDateTime;
    private Date maximumDateTime;
    private boolean is24HoursMode = false;
    private boolean highlightAMPMSelection = false;
    private boolean startAtCalendarView = false;
    private SimpleDateFormat dayAndMonthSimpleDate;
    private OnButtonClickListener buttonClickListener;

    private TextView headerView;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    public interface OnButtonWithNeutralClickListener extends OnButtonClickListener {
        void onNeutralButtonClick(Date date);
    }

    /**
     * Thrown when a format given for the header's day and month shows more than a day and month.
     */
    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_LABEL, label);
        args.putString(TAG_POSITIVE_BUTTON, positiveButton);
        args.putString(TAG_NEGATIVE_BUTTON, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        long millis = dateTimeCalendar.getTimeInMillis();
        dateTimeCalendar = Calendar.getInstance(timeZone);
        dateTimeCalendar.setTimeInMillis(millis);
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    /**
     * In 12-hour mode the header shows AM or PM after the time only when this is set.
     */
    public void setHighlightAMPMSelection(boolean highlightAMPMSelection) {
        this.highlightAMPMSelection = highlightAMPMSelection;
    }

    public void setMinimumDateTime(Date minimumDateTime) {
        this.minimumDateTime = minimumDateTime;
    }

    public Date getMinimumDateTime() {
        return minimumDateTime;
    }

    public void setMaximumDateTime(Date maximumDateTime) {
        this.maximumDateTime = maximumDateTime;
    }

    public void setDefaultDateTime(Date date) {
        dateTimeCalendar.setTime(date);
    }

    /**
     * The next showing opens on the calendar instead of the clock.
     */
    public void startAtCalendarView() {
        startAtCalendarView = true;
    }

    /**
     * Only day and month fields are accepted, e.g. "dd/MM" or "MMMM dd".
     */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        String pattern = format.toPattern();
        if (!pattern.matches("[dM\\s/.,'\\-]+") || !pattern.contains("d") || !pattern.contains("M")) {
            throw new SimpleDateMonthAndDayFormatException(pattern + " is not a day and month format");
        }
        dayAndMonthSimpleDate = format;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    private void keepInRange() {
        if (minimumDateTime != null && dateTimeCalendar.getTime().before(minimumDateTime)) {
            dateTimeCalendar.setTime(minimumDateTime);
        }
        if (maximumDateTime != null && dateTimeCalendar.getTime().after(maximumDateTime)) {
            dateTimeCalendar.setTime(maximumDateTime);
        }
    }

    private void updateHeader() {
        SimpleDateFormat dayFormat = dayAndMonthSimpleDate != null ? dayAndMonthSimpleDate
                : new SimpleDateFormat("MMMM dd", Locale.getDefault());
        String timePattern = is24HoursMode ? "HH:mm" : (highlightAMPMSelection ? "hh:mm a" : "hh:mm");
        SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
        dayFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        Date date = dateTimeCalendar.getTime();
        headerView.setText(dateTimeCalendar.get(Calendar.YEAR) + "  " + dayFormat.format(date) + "  " + timeFormat.format(date));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_DATETIME, dateTimeCalendar.getTimeInMillis());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_DATETIME)) {
            dateTimeCalendar.setTimeInMillis(savedInstanceState.getLong(STATE_DATETIME));
        }
        keepInRange();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        headerView = new TextView(getActivity());
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(padding, padding, padding, padding);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(headerView);

        datePicker = new DatePicker(getActivity());
        if (minimumDateTime != null)
            datePicker.setMinDate(minimumDateTime.getTime());
        if (maximumDateTime != null)
            datePicker.setMaxDate(maximumDateTime.getTime());
        datePicker.init(dateTimeCalendar.get(Calendar.YEAR), dateTimeCalendar.get(Calendar.MONTH),
                dateTimeCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateTimeCalendar.set(year, monthOfYear, dayOfMonth);
                        keepInRange();
                        updateHeader();
                    }
                });
        root.addView(datePicker);

        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24HoursMode);
        timePicker.setHour(dateTimeCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(dateTimeCalendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                dateTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateTimeCalendar.set(Calendar.MINUTE, minute);
                keepInRange();
                updateHeader();
            }
        });
        root.addView(timePicker);

        showCalendar(startAtCalendarView);
        startAtCalendarView = false;
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar(datePicker.getVisibility() != View.VISIBLE);
            }
        });
        updateHeader();

        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(root);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TAG_LABEL))
                .setView(scroll)
                .setPositiveButton(args.getString(TAG_POSITIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        keepInRange();
                        if (buttonClickListener != null)
                            buttonClickListener.onPositiveButtonClick(dateTimeCalendar.getTime());
                    }
                })
                .setNegativeButton(args.getString(TAG_NEGATIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonClickListener != null)
                            buttonClickListener.onNegativeButtonClick(dateTimeCalendar.getTime());
                    }
                })
                .create();
    }

    private void showCalendar(boolean calendar) {
        datePicker.setVisibility(calendar ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(calendar ? View.GONE : View.VISIBLE);
    }
}
