/*
 * Shows one page of call history as a list with pinned date-section headers, pull-to-refresh and
 * an edit mode for selecting and deleting entries. LoadHistoryTask queries CallHistoryTable on a
 * background thread for the current page type. It stores the resulting cursor in a shared field
 * and builds the date sections with getDataSection. onPostExecute wraps that cursor in a new
 * HistoryCursorAdapter, which reads the shared sections list to draw headers. Selections live in
 * selectedIds and are reported to TaldazoActivity after each change. The pref_history_has_changed
 * preference is set when a detail screen opens and cleared by requery's refresh, and onResume uses
 * it to decide whether to refresh.
 */
package com.nh.tadu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nh.tadu.adapters.UpdatableAdapter;
import com.nh.tadu.chatbackground.DisplaynameContactsLoader;
import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.entity.History;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nh.tadu.pulltorefresh.PullToRefreshBase;
import com.nh.tadu.pulltorefresh.PullToRefreshCursorSectionListView;
import com.nh.tadu.smoothcheckbox.SmoothCheckBox;
import com.nh.tadu.utils.TaldazoDateTimeUtils;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.widgets.AddressText;
import com.nh.tadu.widgets.CallImageButton;
import com.nh.tadu.widgets.CursorSectionAdapter;
import com.nh.tadu.widgets.CursorSectionListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HistorySlidePageFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Null until the first load finishes, which is why most callers check it before use; each
     * completed load replaces it with a new adapter.
     */
    private CursorSectionAdapter adapter;
    private TextView noHistoryText;
    private CursorSectionListView listView;
    private ProgressBar progressBar;
    /**
     * Written on the background thread by LoadHistoryTask and read on the main thread by
     * onPostExecute and onResume.
     */
    private Cursor cursor;
    private View rootView;
    private PullToRefreshCursorSectionListView pullToRefreshList;
    /**
     * Every reload cancels the previous task before starting a new one and storing it here, so
     * results from a superseded load are dropped in onPostExecute.
     */
    private LoadHistoryTask loadTask;
    private Handler handler = new Handler();
    /**
     * Set from the "page" argument in onCreateView; it selects the query, the empty-list message
     * and whether a click opens the detail screen.
     */
    private int pageType;
    private LayoutInflater layoutInflater;
    /**
     * Each entry is {upper-cased date label, first position, end position}. LoadHistoryTask
     * replaces it after each load and the filter provider replaces it on refresh; the adapter's
     * section methods read it.
     */
    private List<Object[]> sections;
    private boolean editMode = false;
    /**
     * Posted by requery after 500 ms. Filtering with an empty string makes the filter provider
     * re-run the page query and rebuild sections, and the changed flag is then cleared. After
     * another 500 ms it re-enables the progress bar, list and pull-to-refresh that requery
     * disabled.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (adapter == null) return;
                adapter.getFilter().filter("");
                Application.getInstance().getPref().edit()
                        .putBoolean(getString(R.string.pref_history_has_changed), false).apply();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        listView.setEnabled(true);
                        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, 500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set by excute so the first load runs only once; onResume reloads an empty page only after
     * this is true.
     */
    private boolean loaded = false;
    /**
     * Row ids narrowed to int. Editing calls toggle entries here, and deleteAllHistory deletes
     * exactly these ids.
     */
    private Set<Integer> selectedIds = new HashSet<Integer>();

    /**
     * The page number is written into a copy of the given extras bundle, or into a new one when
     * extras is null. Page 0 lists all calls, 1 missed calls and 2 recorded calls.
     */
    public static HistorySlidePageFragment create(int pageNumber, Bundle extras) {
        HistorySlidePageFragment fragment = new HistorySlidePageFragment();
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restarts loading for this page, cancelling any load still running.
     */
    public void OnLogsChanged() {

        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        TaskHelper.execute(loadTask = new LoadHistoryTask(), pageType);
    }

    /**
     * Toggles between selecting everything and nothing: with 5 rows and 5 selected it clears the
     * set, with 3 selected it adds all 5 ids. It then rebinds rows so the checkboxes follow, and
     * reports the count and an all-selected flag.
     */
    public void checkAll() {

        if (adapter != null) {
            if (selectedIds.size() == adapter.getCount()) {
                selectedIds.clear();
            } else {
                for (int i = 0; i < adapter.getCount(); i++) {
                    selectedIds.add((int) adapter.getItemId(i));
                }
            }
            adapter.notifyDataSetChanged();
            TaldazoActivity.instance().HistoryUpdateSelectedCount(selectedIds.size(), selectedIds.size() > 0 && selectedIds.size() == adapter.getCount());
        }
    }

    /**
     * Deletes the selected ids from the table, leaves edit mode and reloads the page. It then
     * reads the missed-call count again so the activity can update its display.
     */
    public void deleteAllHistory() {
        CallHistoryTable.getInstance().deleteIds(selectedIds);
        editMode = false;
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        TaskHelper.execute(loadTask = new LoadHistoryTask(), pageType);

        int missedCount = CallHistoryTable.getInstance().getMissedCount();
        TaldazoActivity.instance().displayMissedCalls(missedCount);
    }

    /**
     * Starts the first load for this page; later calls do nothing because loaded stays true.
     */
    public void excute() {
        if (loaded == false) {

            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }

            TaskHelper.execute(loadTask = new LoadHistoryTask(), pageType);
            loaded = true;
        }
    }

    /**
     * Walks the cursor from its first row and groups consecutive rows whose human-readable date
     * label is the same. Positions are counted as the number of distinct timestamps seen, so they
     * equal row positions only when no two rows share a timestamp. Example: labels A, A, B with
     * distinct times t1, t2, t3. At the third row, 2 distinct times have been seen, so {A, 0, 2}
     * is added and the index becomes 2. The final step adds {B, 2, 3}. An empty cursor yields an
     * empty list.
     */
    public List<Object[]> getDataSection(Cursor cursor) {

        List<Object[]> sections = new ArrayList<Object[]>();

        if (cursor.moveToFirst()) {
            String currentHead = null;
            final Set<Long> distinctDates = new HashSet<Long>();
            int index = 0;
            do {
                long date = CallHistoryTable.getInstance().getDate(cursor);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);

                String date_section = TaldazoDateTimeUtils.timestampToHumanDate(calendar);
                // A section is closed only when the label changes, using the distinct-timestamp
                // count before the current row's time is added.
                if (currentHead != null && !date_section.equalsIgnoreCase(currentHead)) {
                    int count = distinctDates.size();
                    sections.add(new Object[]{currentHead.toUpperCase(Locale.getDefault()), index, count});
                    index = count;
                }
                distinctDates.add(date);
                currentHead = date_section;
            }
            while (cursor.moveToNext());

            // Closes the last open section, which the loop never closes itself.
            if (currentHead != null) {
                sections.add(new Object[]{currentHead.toUpperCase(Locale.getDefault()), index, distinctDates.size()});
            }

        }
        return sections;
    }

    public boolean getisEditMode() {
        return editMode;
    }

    public boolean hasHistory() {
        return adapter != null && adapter.getCount() > 0;
    }

    /**
     * Reads the page type, wires pull-to-refresh, click and long-click handling, and installs the
     * pinned header. Data is loaded later by excute, OnLogsChanged or onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        Bundle args = getArguments();
        pageType = args.getInt("page");

        rootView = inflater.inflate(R.layout.history_screen_slide_page, container, false);
        noHistoryText = rootView.findViewById(R.id.noHistory);
        progressBar = rootView.findViewById(R.id.pb_loading);

        pullToRefreshList = rootView.findViewById(R.id.pull_refresh_list);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CursorSectionListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<CursorSectionListView> refreshView) {
                // The pull-to-refresh label shows the current date and time in abbreviated form
                // before the reload starts.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (loadTask != null && !loadTask.isCancelled()) {
                    loadTask.cancel(true);
                }
                TaskHelper.execute(loadTask = new LoadHistoryTask(), pageType);

                pullToRefreshList.getCurrentMode();
            }
        });
        listView = pullToRefreshList.getRefreshableView();
        listView.setOnItemClickListener(this);
        // Outside edit mode, a long press asks the activity to enter edit mode, toggles the
        // pressed row's id and reports the count. Inside edit mode, it asks the activity to leave
        // and reports zero. Returning true consumes the press; false is returned only when the
        // activity is not instanciated.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                if (TaldazoActivity.isInstanciated()) {

                    if (!editMode) {
                        TaldazoActivity.instance().setEditHistoryMode(true);
                        if (selectedIds.contains((int) id)) {
                            selectedIds.remove((int) id);
                        } else {
                            selectedIds.add((int) id);
                        }
                        TaldazoActivity.instance().HistoryUpdateSelectedCount(selectedIds.size(), selectedIds.size() > 0 && selectedIds.size() == adapter.getCount());
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        TaldazoActivity.instance().setEditHistoryMode(false);
                        TaldazoActivity.instance().HistoryUpdateSelectedCount(0, false);
                    }

                    return true;
                }
                return false;
            }
        });
        // Inflated with the list as parent for layout params only; configurePinnedHeader fills its
        // text and colours while scrolling.
        View pinnedView = layoutInflater.inflate(R.layout.item_contact_header, listView, false);
        listView.setPinnedHeaderView(pinnedView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling the task here means its onPostExecute returns early instead of touching views
        // of a destroyed fragment.
        TaldazoUtils.unbindDrawables(rootView);
        if (loadTask != null && !loadTask.isCancelled()) loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        SmoothCheckBox checkBox = view.findViewById(R.id.cb_selected);
        if (editMode) {
            if (selectedIds.contains((int) id)) {
                selectedIds.remove((int) id);
                checkBox.setChecked(false, true);
            } else {
                selectedIds.add((int) id);
                checkBox.setChecked(true, true);
            }
            TaldazoActivity.instance().HistoryUpdateSelectedCount(selectedIds.size(), selectedIds.size() > 0 && selectedIds.size() == adapter.getCount());
        } else {
            final int realPos = position - 1;
            try {
                Cursor cursor = (Cursor)adapterView.getItemAtPosition(realPos);
                History history = CallHistoryTable.getInstance().getHistory(cursor);

                // Recorded calls page does not open the detail screen
                if (pageType != 2 && TaldazoActivity.isInstanciated()) {
                    // Setting the changed flag makes onResume call requery when the user comes
                    // back from the detail screen.
                    Application.getInstance().getPref().edit().putBoolean(getString(R.string.pref_history_has_changed), true).apply();
                    TaldazoActivity.instance().displayHistoryDetailSimple(history);
                }
            } catch (Exception e) {
                ToastHelper.showToast(getActivity(), "Call log not exists", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * When there is no data yet, it reloads only if the first load was already started. When data
     * exists, it refreshes only if the changed flag was set, for example by opening a detail
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cursor == null || cursor.getCount() == 0) {
            if (loaded == true) {
                if (loadTask != null && !loadTask.isCancelled()) {
                    loadTask.cancel(true);
                }
                TaskHelper.execute(loadTask = new LoadHistoryTask(), pageType);
            }
        } else if (Application.getInstance().getPref().getBoolean(getString(R.string.pref_history_has_changed), false)) {
            requery();
        }
    }

    /**
     * Shows the progress bar and blocks the list and pull-to-refresh, then runs refreshRunnable
     * 500 ms later; refreshRunnable undoes the blocking. Exceptions, such as from views that are
     * not created yet, are only logged.
     */
    public void requery() {

        try {
            progressBar.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
            pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            handler.postDelayed(refreshRunnable, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any change of mode clears the selection. Rows are rebound so checkboxes are shown or hidden
     * at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedIds.clear();
        if (adapter != null && adapter.getCount() > 0)
            adapter.notifyDataSetChanged();
    }

    /**
     * Runs the page query off the main thread and returns the date sections; the cursor itself is
     * handed over through the cursor field.
     */
    private class LoadHistoryTask extends AsyncTask<Integer, History, List<Object[]>> {

        @Override
        protected List<Object[]> doInBackground(Integer... pageTypes) {
            // The page type passed in is ignored; the pageType field chooses the query, and
            // unknown types return null.
            if (!HistorySimpleFragment.isInstance()) return null;

            if (pageType == 0) {
                cursor = CallHistoryTable.getInstance().getAllHistory();
                return HistorySlidePageFragment.this.getDataSection(cursor);
            } else if (pageType == 1) {
                cursor = CallHistoryTable.getInstance().getMissedHistory();
                return HistorySlidePageFragment.this.getDataSection(cursor);
            } else if (pageType == 2) {

                cursor = CallHistoryTable.getInstance().getRecordedHistory();
                return HistorySlidePageFragment.this.getDataSection(cursor);

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Object[]> result) {
            if (isCancelled()) return;
            try {
                if (!HistorySimpleFragment.isInstance()) return;


                sections = new ArrayList<Object[]>(result);
                adapter = new HistoryCursorAdapter(getActivity(), cursor);
                listView.setAdapter(adapter);
                // With empty filter text, the provider re-runs this page's query and rebuilds
                // sections to match the new cursor. Any non-empty text returns a null cursor.
                adapter.setFilterQueryProvider(new FilterQueryProvider() {
                    @Override
                    public Cursor runQuery(CharSequence charSequence) {
                        Cursor c = null;
                        if (charSequence == null || charSequence.length() == 0) {
                            if (pageType == 0) {
                                c = CallHistoryTable.getInstance().getAllHistory();
                            } else if (pageType == 1) {
                                c = CallHistoryTable.getInstance().getMissedHistory();
                            } else if (pageType == 2) {
                                c = CallHistoryTable.getInstance().getRecordedHistory();
                            }
                            sections = getDataSection(c);
                        }
                        return c;
                    }
                });
                if (adapter.isEmpty()) {
                    noHistoryText.setVisibility(View.VISIBLE);
                    if (pageType == 0) {
                        noHistoryText.setText(getString(R.string.no_call_history));
                    } else if (pageType == 1) {
                        noHistoryText.setText(getString(R.string.no_missed_call_history));
                    } else if (pageType == 2) {
                        noHistoryText.setText(getString(R.string.no_recorded_call_history));
                    }

                } else {
                    noHistoryText.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);

                pullToRefreshList.onRefreshComplete();
                // Pull-to-refresh stays off for one second after each load and is then turned back
                // on.
                pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query and blocks pull-to-refresh until
            // onPostExecute re-enables it.
            progressBar.setVisibility(View.VISIBLE);
            pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Binds call-history rows and serves section data from the fragment's sections list to the
     * section list view.
     */
    private class HistoryCursorAdapter extends CursorSectionAdapter implements UpdatableAdapter {

        /**
         * The three status bitmaps are decoded once per adapter, which means once per completed
         * load, since each load builds a new adapter.
         */
        private Bitmap missedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.call_status_missed);
        private Bitmap outgoingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.call_status_outgoing);
        private Bitmap incomingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.call_status_incoming);

        public HistoryCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        /**
         * Durations under 60 seconds, including zero or negative values, use the single
         * second_time string. Longer ones are split into hours, minutes and seconds, and zero
         * parts are omitted. Example: 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 5
         * seconds, producing "1" + hour + "2" + minute + "5" + second. 3600 gives only the hour
         * part.
         */
        private String formatDuration(long duration) {
            if (duration < 60) return getString(R.string.second_time, duration);
            int resultInSeconds = (int) duration;
            int hours = resultInSeconds / 3600;
            int minutes = (resultInSeconds - hours * 3600) / 60;
            int seconds = resultInSeconds - hours * 3600 - minutes * 60;
            String hoursString = hours > 0 ? hours + getString(R.string.hour) : "";
            String minutesString = minutes > 0 ? minutes + getString(R.string.minute) : "";
            String secondsString = seconds > 0 ? seconds + getString(R.string.second) : "";
            return hoursString + minutesString + secondsString;
        }

        @Override
        public void bindCursorView(View view, Context context, Cursor cursor) {
            final ViewHolder vh = (ViewHolder) view.getTag();
            final History history = CallHistoryTable.getInstance().getHistory(cursor);

            if (history.isVideo()) {
                vh.callTypeIcon.setImageResource(R.drawable.ic_contact_video);
            } else {
                vh.callTypeIcon.setImageResource(R.drawable.ic_contact_call);
            }
            vh.countView.setVisibility(View.GONE);

            // Missed calls are shown with a bold name.
            if (history.getIsmissed()) vh.nameView.setTypeface(null, Typeface.BOLD);
            else vh.nameView.setTypeface(null, Typeface.NORMAL);

            // The avatar URI scheme depends on whether the number is the user's own. Images are
            // cached in memory only, fade in over 300 ms, and fall back to the default avatar
            // while loading, on an empty URI or on failure.
            ImageLoader.getInstance().displayImage((Application.getInstance().isSelf(history.getContactNumber()) ? "myavatar://" : "contactnumber://")
                            + history.getContactNumber(),
                    vh.pictureView,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
                            .showImageForEmptyUri(R.drawable.default_avatar)
                            .showImageOnFail(R.drawable.default_avatar)
                            .cacheInMemory(true)
                            .cacheOnDisk(false)
                            .considerExifParams(true)
                            .displayer(new FadeInBitmapDisplayer(300))
                            .build()
            );
            // This fixed number or the word "hotline" is always labelled "Hotline"; other numbers
            // get their name from DisplaynameContactsLoader, which is also given the stored
            // display name.
            if ("4113".equals(history.getContactNumber()) || "hotline".equalsIgnoreCase(history.getContactNumber())) {
                vh.nameView.setText("Hotline");
            } else {
                DisplaynameContactsLoader.getInstance().Displayname(history.getContactNumber(), vh.nameView, history.getDisplayName());
            }
            vh.phoneView.setText(history.getContactNumber());
            vh.timeView.setText(TaldazoDateTimeUtils.format(history.getDate(), "HH:mm"));
            vh.durationView.setText(formatDuration(history.getCallDuration()));
            // In edit mode the checkbox is set without animation from selectedIds. Tapping it
            // toggles the id with animation and reports the new count and whether all rows are
            // selected.
            if (editMode) {
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.checkBox.setChecked(selectedIds.contains(history.getId()), false);

                vh.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SmoothCheckBox smCheckBox = (SmoothCheckBox) view;
                        if (selectedIds.contains(history.getId())) {
                            selectedIds.remove(history.getId());
                            smCheckBox.setChecked(false, true);
                        } else {
                            selectedIds.add(history.getId());
                            smCheckBox.setChecked(true, true);
                        }
                        TaldazoActivity.instance().HistoryUpdateSelectedCount(selectedIds.size(), selectedIds.size() > 0 && selectedIds.size() == HistoryCursorAdapter.this.getCount());
                    }
                });

            } else {
                // The status icon is chosen from the direction and status strings. Directions
                // other than Incoming and Outgoing leave the recycled view's previous icon in
                // place.
                if ("Incoming".equals(history.getDirection())) {
                    if ("Missed".equals(history.getStatus())) {
                        vh.statusIcon.setImageBitmap(missedIcon);
                    } else {
                        vh.statusIcon.setImageBitmap(incomingIcon);
                    }
                } else if ("Outgoing".equals(history.getDirection())) {
                    vh.statusIcon.setImageBitmap(outgoingIcon);
                }
                vh.checkBox.setOnCheckedChangeListener(null);
                vh.checkBox.setVisibility(View.GONE);
            }

            // Tapping the icon calls the number back. It strips non-digits, drops a leading '+'
            // and then a leading "00", so "0012345" becomes "12345". It then dials through a
            // temporary CallImageButton, with video on only if the original call was video.
            vh.iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String number = TaldazoStringUtils.removeNoneNumber(history.getContactNumber(), true);
                    number = TaldazoStringUtils.TrimStart(number, "+");
                    if (number.startsWith("00")) {
                        number = number.substring(2, number.length());
                    }
                    AddressText addressText = new AddressText(getActivity(), null);
                    addressText.setText(TaldazoStringUtils.getUsernameFromAddress(number));

                    CallImageButton callButton = new CallImageButton(getActivity(), null);
                    callButton.setAddressWidget(addressText);
                    callButton.videoEnable = history.isVideo();
                    callButton.onClick();
                }
            });
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            final int section = getSectionForPosition(position);
            if (displaySectionHeader) {
                view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
                TextView separator = 
                        view.findViewById(R.id.separator);
                separator.setText(getSections()[section]);
            } else {
                view.findViewById(R.id.separator).setVisibility(View.GONE);
            }
        }

        @Override
        public void configurePinnedHeader(View v, int position, int alpha) {
            TextView header = (TextView) v;
            final int section = getSectionForPosition(position);
            header.setText(getSections()[section]);
            int alphaTextColor = (alpha << 24) | 0x555555;
            int alphaBgColor = (alpha << 24) | 0xdddddd;
            header.setBackgroundColor(alphaBgColor);
            header.setTextColor(alphaTextColor);
        }

        @Override
        protected void onNextPageRequested(int section) {

        }

        @Override
        public String[] getSections() {

            int count = sections.size();
            String[] sectionValue = new String[count];
            int i = 0;
            for (Object[] section : sections) {
                String header = section[0].toString();
                sectionValue[i] = header;
                i++;
            }
            return sectionValue;
        }

        @Override
        public int getPositionForSection(int section) {
            if (section >= sections.size()) section = sections.size() - 1;

            if (section >= 0) {
                Object[] sect = sections.get(section);
                return (Integer) sect[1];
            } else {
                return -1;
            }
        }

        @Override
        public int getSectionForPosition(int position) {
            if (sections == null || sections.size() == 0) return -1;
            int result = -1;
            int maxPosition = -1;
            int i = 0;
            for (Object[] section : sections) {
                int index = (Integer) section[1];
                if (index <= position && index > maxPosition) {
                    result = i;
                    maxPosition = index;
                }
                i++;
            }
            return result;
        }

        @Override
        public View newCursorView(Context context, Cursor cursor, ViewGroup parent) {
            View v = layoutInflater.inflate(R.layout.history_cell_simple, parent, false);
            v.setTag(new ViewHolder(v));
            return v;
        }

        @Override
        public void onChange() {

        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (TaldazoActivity.isInstanciated()) {
                TaldazoActivity.instance().setHistoryViewPagerEnable(false);
                handler.removeCallbacks(enableViewPagerRunnable);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    handler.postDelayed(enableViewPagerRunnable, 200);
                }
            }
            super.onScrollStateChanged(absListView, scrollState);
        }

        Runnable enableViewPagerRunnable = new Runnable() {
            @Override
            public void run() {
                if (TaldazoActivity.isInstanciated())
                    TaldazoActivity.instance().setHistoryViewPagerEnable(true);
            }
        };
    }

    /**
     * Holds a row's child views, looked up once when the row is created.
     */
    static class ViewHolder {
        final ImageView pictureView;
        final SmoothCheckBox checkBox;
        final ImageView callTypeIcon;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView statusIcon;
        private View iconLayout;
        private final TextView phoneView;
        private final TextView timeView;
        private final TextView durationView;

        public ViewHolder(View view) {

            TextView sectionHeader = view.findViewById(R.id.separator);
            durationView = view.findViewById(R.id.tv_duration);
            phoneView = view.findViewById(R.id.tv_phone_number);
            nameView = view.findViewById(R.id.sipUri);
            countView = view.findViewById(R.id.tv_count);
            timeView = view.findViewById(R.id.timeWhenCall);
            pictureView = view.findViewById(R.id.picture);
            statusIcon = view.findViewById(R.id.icon_statusmode);
            iconLayout = view.findViewById(R.id.layout_icon);
            checkBox = view.findViewById(R.id.cb_selected);
            callTypeIcon = view.findViewById(R.id.iv_call);
        }
    }
}
