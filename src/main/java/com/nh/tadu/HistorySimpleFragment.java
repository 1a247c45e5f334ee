/*
 * Runs the call-history screen: a pager of history pages under a toolbar that switches between
 * browsing and an edit mode for selecting and deleting entries. Toolbar and tab clicks go through
 * onClick to whichever page the adapter last recorded as primary, and that page sends its
 * selection state back through updateSelectedCount. A static instance is set in onCreateView and
 * cleared in onDestroy so other code can reach the live screen. The chosen page is saved in shared
 * preferences under "history_page_selected" and restored once the pager is laid out. Each page
 * change leaves edit mode, and swiping between pages is locked while editing.
 */
package com.nh.tadu;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.nh.LogManager;
import com.nh.tadu.entity.History;
import com.nh.tadu.smoothcheckbox.SmoothCheckBox;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class HistorySimpleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * True from enterEditMode until exitEditMode; it is written to the saved state under
     * "editMode" and read back in onCreateView.
     */
    boolean editMode = false;
    HistoryPagerAdapter pagerAdapter;
    private SmoothCheckBox cbSelected;
    private View editIcon;
    private TextView editText;
    private View linearEdit;
    private LinearLayout linearOk;
    private MyViewPager viewPager;
    private View rootView;
    private View lnCheckAll;
    private View tabLayout;
    private View tabMissedCall;
    private View tabAllCall;
    /**
     * A private copy for pages to read through getAllHistory; it stays null until setAllHistory
     * runs and is set back to null in onDestroy.
     */
    private List<History> allHistory;

    /**
     * Holds a value only between onCreateView and onDestroy, so callers of Instance() should check
     * isInstance() first.
     */
    private static HistorySimpleFragment instance;
    public static HistorySimpleFragment Instance() {
        return instance;
    }

    public static boolean isInstance() {
        return instance != null;
    }

    /**
     * Restores the browsing toolbar: hides the select-all row and the confirm button, shows the
     * edit icon and the tabs, and lets the pager swipe again. It leaves the page alone, so callers
     * must also call setEditMode(false) on the current page.
     */
    private void exitEditMode() {
        editMode = false;
        lnCheckAll.setVisibility(View.GONE);
        linearOk.setVisibility(View.GONE);
        editText.setText(R.string.edit);
        editText.setVisibility(View.GONE);
        editIcon.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setenable(true);
    }

    /**
     * The label starts at a delete count of 0 and is updated later by updateSelectedCount. The
     * tabs are hidden and swiping is turned off so the selection stays on one page.
     */
    private void enterEditMode() {
        editMode = true;
        lnCheckAll.setVisibility(View.VISIBLE);
        linearOk.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        editIcon.setVisibility(View.GONE);
        editText.setText(getString(R.string.delete_count_text, 0));
        tabLayout.setVisibility(View.GONE);
        viewPager.setenable(false);
    }

    /**
     * Forwards the change only to the page the adapter currently tracks. It does nothing when the
     * activity is not instanciated, and any exception from the cast or the refresh is swallowed.
     */
    public void OnLogsChanged() {
        if (!TaldazoActivity.isInstanciated())
            return;
        try {
            if (pagerAdapter != null) {
                if (pagerAdapter.getCurrentFragment() != null) {
                    ((HistorySlidePageFragment) pagerAdapter.getCurrentFragment()).OnLogsChanged();
                }
            }
        } catch (Exception ex) {
        }
    }

    public List<History> getAllHistory() {
        return allHistory;
    }

    @Override
    public void onClick(View v) {
        // Every branch that casts assumes the current page is a HistorySlidePageFragment and that
        // setPrimaryItem has already recorded it.
        switch (v.getId()) {
            case R.id.ln_checkAll:
            case R.id.cb_selected:
                ((HistorySlidePageFragment) pagerAdapter.getCurrentFragment()).checkAll();
                break;
            // Confirm leaves edit mode without deleting anything.
            case R.id.linear_ok:
                linearOk.setVisibility(View.GONE);
                exitEditMode();
                ((HistorySlidePageFragment) pagerAdapter.getCurrentFragment()).setEditMode(false);
                break;
            // The same control does two jobs. If the confirm button is visible, the screen is
            // already in edit mode, so a press deletes the entries and exits. Otherwise it enters
            // edit mode on both the toolbar and the page.
            case R.id.linear_edit:
                if (linearOk.getVisibility() == View.VISIBLE) {
                    ((HistorySlidePageFragment) pagerAdapter.getCurrentFragment()).deleteAllHistory();
                    exitEditMode();
                } else {
                    linearOk.setVisibility(View.VISIBLE);
                    enterEditMode();
                    ((HistorySlidePageFragment) pagerAdapter.getCurrentFragment()).setEditMode(true);
                }
                break;
            case R.id.tab_all_call:
                // Tab indexes follow the pager: 0 is all calls and 1 is missed calls.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tab_missed_call:
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.history_simple, container, false);
        instance = this;
        lnCheckAll = rootView.findViewById(R.id.ln_checkAll);
        lnCheckAll.setOnClickListener(this);
        cbSelected = rootView.findViewById(R.id.cb_selected);
        cbSelected.setOnClickListener(this);
        tabLayout = rootView.findViewById(R.id.ln_tab);
        tabAllCall = rootView.findViewById(R.id.tab_all_call);
        tabAllCall.setOnClickListener(this);
        tabMissedCall = rootView.findViewById(R.id.tab_missed_call);
        tabMissedCall.setOnClickListener(this);
        editText = rootView.findViewById(R.id.tv_edit);
        editIcon = rootView.findViewById(R.id.iv_edit);
        linearEdit = rootView.findViewById(R.id.linear_edit);
        linearEdit.setOnClickListener(this);
        linearOk = rootView.findViewById(R.id.linear_ok);
        linearOk.setOnClickListener(this);

        viewPager = rootView.findViewById(R.id.pager);
        // Page fragments are managed by this fragment's child manager, so they go with its view.
        pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps up to two pages on each side of the current one alive, so neither
        // history page is destroyed while the other is shown.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // The reset runs after 300 ms and reads the adapter's current page at that moment.
                // It is applied only if that page is a HistorySlidePageFragment.
                viewPager.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Fragment fragment = pagerAdapter.getCurrentFragment();
                        if (fragment instanceof HistorySlidePageFragment) {
                            exitEditMode();
                            ((HistorySlidePageFragment) fragment).setEditMode(false);
                        }
                    }
                }, 300);
                tabAllCall.setSelected(position == 0);
                tabMissedCall.setSelected(position == 1);
                // Index 2 hides the edit control with INVISIBLE, so it still keeps its space in
                // the layout.
                if (position == 2) {
                    linearEdit.setVisibility(View.INVISIBLE);
                } else {
                    linearEdit.setVisibility(View.VISIBLE);
                }
                // Stores the chosen index for the restore step posted at the end of onCreateView.
                Application.getInstance().getPref().edit().putInt("history_page_selected", position).apply();
                super.onPageSelected(position);
            }
        });

        String tag = getString(R.string.app_name);
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        String authority = getString(R.string.ACCOUNT_TYPE);
        tabAllCall.setSelected(true);

        // Only the flag is restored; the toolbar is not switched into edit mode here.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("editMode", false);
        }

        // Posted so that it runs after the pager has been attached. A stored value outside 0 to 2,
        // for example 5, is ignored and the pager stays on page 0.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int page = Application.getInstance().getPref().getInt("history_page_selected", 0);
                if (page != 0 && page != 1 && page != 2) return;
                viewPager.setCurrentItem(page);
            }
        });

        return rootView;
    }

    /**
     * Clears the static instance and the history copy, releases drawables under the root view, and
     * tells the activity the fragment is gone.
     */
    @Override
    public void onDestroy() {
        allHistory = null;

        instance = null;
        LogManager.i(HistorySimpleFragment.class.getName(), "Destroy");
        TaldazoUtils.unbindDrawables(rootView);
        if (TaldazoActivity.isInstanciated()) {
            TaldazoActivity.instance().DestroyHistoryFragment();

        }
        super.onDestroy();

    }

    /**
     * Returns false when there is no activity, or when the press was used to leave edit mode on
     * the current page. It returns true in every other case.
     */
    public boolean onKeyBack() {
        if (getActivity() == null)
            return false;
        if (pagerAdapter.getCurrentFragment() instanceof HistorySlidePageFragment) {
            HistorySlidePageFragment fragment = (HistorySlidePageFragment) pagerAdapter.getCurrentFragment();
            if (fragment.getisEditMode()) {
                linearOk.setVisibility(View.GONE);
                exitEditMode();
                fragment.setEditMode(false);

                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TaldazoActivity.isInstanciated()) {
            TaldazoActivity.instance().selectMenu(FragmentsAvailable.HISTORY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editMode", editMode);
    }

    /**
     * Stores a copy, so later changes to the caller's list do not show here. A null argument
     * throws from the ArrayList constructor.
     */
    public void setAllHistory(List<History> allHistory) {
        this.allHistory = new ArrayList<>(allHistory);
    }

    /**
     * Lets outside code switch modes. Both branches cast the current page, so it must be a
     * HistorySlidePageFragment.
     */
    public void setEditMode(boolean enabled) {
        if (enabled) {
            linearOk.setVisibility(View.VISIBLE);
            enterEditMode();
            ((HistorySlidePageFragment) pagerAdapter.getCurrentFragment()).setEditMode(true);
        } else {
            exitEditMode();
            ((HistorySlidePageFragment) pagerAdapter.getCurrentFragment()).setEditMode(false);
        }
    }

    /**
     * The null check covers calls made before onCreateView has found the pager.
     */
    public void setviewPagerEnable(boolean enable) {
        if (viewPager != null)
            viewPager.setenable(enable);
    }

    /**
     * Called with the number of checked rows and whether all rows are checked. For example, (3,
     * false) shows the delete label with 3 and unticks the select-all box.
     */
    public void updateSelectedCount(int count, boolean isAllChecked) {
        editText.setText(getString(R.string.delete_count_text, count));
        cbSelected.setChecked(isAllChecked);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Keeps track of the pager's primary page so the toolbar code can reach it through
     * getCurrentFragment.
     */
    private class HistoryPagerAdapter extends FragmentStatePagerAdapter {
        private Fragment currentFragment;

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * After removing the page view and calling the base class, this also removes the fragment
         * in a separate transaction on its own manager. The position check passes for every index
         * up to getCount().
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            LogManager.i("destroyItem", "Position" + position);
            ((ViewPager) container).removeView((View) object);
            super.destroyItem(container, position, object);
            if (position <= getCount()) {
                Fragment f = (Fragment) object;
                FragmentManager manager = f.getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove(f);
                trans.commit();
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 2) {
                return new HistoryRecordFragment();
            } else {
                return HistorySlidePageFragment.create(position, getArguments());
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * The pager calls this often; the work runs only when the primary page changes. The
         * delayed task reads currentFragment when it runs, 500 ms later, so it calls excute on
         * whichever page is current at that time, not necessarily the one that caused the call.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = (Fragment) object;
                if (currentFragment instanceof HistorySlidePageFragment) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (currentFragment instanceof HistorySlidePageFragment) {
                                ((HistorySlidePageFragment) currentFragment).excute();
                            }
                        }
                    }, 500);
                }
            }

            super.setPrimaryItem(container, position, object);

        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
