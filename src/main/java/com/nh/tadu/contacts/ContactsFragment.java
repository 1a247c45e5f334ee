/*
 * Hosts the contacts screen: a tab row, a collapsible search bar and a ViewPager whose adapter
 * records which page fragment is currently shown. Tab clicks move the pager, and page changes come
 * back through onPageSelected, which updates tab selection, clears the search, saves the position
 * in preferences and, after a 700 ms delay and a contacts-permission check, tells the shown page
 * to load. Search text is passed to the current page's filter. Filtering, loading and reloading
 * all go through the adapter's currentFragment, so nothing reaches a page until setPrimaryItem has
 * set it.
 */
package com.nh.tadu.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.nh.tadu.Application;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.FragmentsAvailable;
import com.nh.tadu.R;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private MyViewPager viewPager;
    private ContactsPagerAdapter pagerAdapter;

    private View tabContacts, tabPbxContacts, tabPbxGroup, searchButton, searchLayout, closeButton;
    private EditText searchEdit;
    private AppBarLayout appBar;


    /**
     * Returns true when loading should wait: either there is no activity, or WRITE_CONTACTS or
     * READ_CONTACTS is missing and a request was just made. For example, if WRITE is granted but
     * READ is not, the list holds one entry, the request goes out and the result is true, so the
     * caller skips execute(). It returns false only when both are granted.
     */
    private boolean requestContactsPermissions() {
        if (getActivity() == null) {
            return true;
        }

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (listPermissionsNeeded.size() > 0) {
            String[] array = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(array);
            ActivityCompat.requestPermissions(getActivity(), array, 1);
        }
        return listPermissionsNeeded.size() > 0;
    }

    /**
     * Returns false when the open search bar was cleared and collapsed, meaning this press was
     * used up here; it returns true otherwise so the caller can handle back itself.
     */
    public boolean backPress() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchEdit.setText("");
            TaldazoUtils.collapseH(searchLayout);
            return false;
        }
        return true;
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced with no null check.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        // Find the currently focused view, so we can grab the correct window
        // token from it.
        View view = getActivity().getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can
        // grab a window token from it
        if (view == null) {
            view = new View(getActivity());
        }
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Each tab calls setCurrentItem only when the pager is not already on that position.
        switch (v.getId()) {
            case R.id.tab_contacts:
                if (viewPager.getCurrentItem() != 0)
                    viewPager.setCurrentItem(0);
                break;
            case R.id.tab_pbx_contacts:
                if (viewPager.getCurrentItem() != 1)
                    viewPager.setCurrentItem(1);
                break;
            case R.id.tab_pbx_group:
                if (viewPager.getCurrentItem() != 2)
                    viewPager.setCurrentItem(2);
                break;
            // Expanding the bar and requesting focus on the field prepares it for typing.
            case R.id.iv_search:
                TaldazoUtils.expandH(searchLayout);
                searchEdit.requestFocus();
                break;
            case R.id.iv_close:
                // Clearing the text first fires the text watcher, so the current page is filtered
                // with an empty string before the bar collapses.
                searchEdit.setText("");
                TaldazoUtils.collapseH(searchLayout);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contacts_list, container, false);
        tabContacts = rootView.findViewById(R.id.tab_contacts);
        tabPbxContacts = rootView.findViewById(R.id.tab_pbx_contacts);
        tabPbxGroup = rootView.findViewById(R.id.tab_pbx_group);
        searchLayout = rootView.findViewById(R.id.ln_search);
        searchButton = rootView.findViewById(R.id.iv_search);

        // The first tab starts selected to match the pager's initial position 0; later selection
        // is driven by onPageSelected.
        tabContacts.setSelected(true);

        Application.getInstance().getPref();

        viewPager = rootView.findViewById(R.id.pager);
        searchEdit = rootView.findViewById(R.id.ed_search);
        closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        tabPbxContacts.setOnClickListener(this);
        tabContacts.setOnClickListener(this);
        tabPbxGroup.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        appBar = rootView.findViewById(R.id.my_appbar_container);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only ContactPageFragment and GroupFragment can filter. While currentFragment
                    // is still null, neither instanceof test matches and nothing happens; any
                    // exception from a filter is swallowed.
                    if (pagerAdapter.getCurrentFragment() instanceof ContactPageFragment) {
                        ((ContactPageFragment) pagerAdapter.getCurrentFragment()).filter(s.toString());
                    } else if (pagerAdapter.getCurrentFragment() instanceof GroupFragment)
                        ((GroupFragment) pagerAdapter.getCurrentFragment()).filter(s.toString());
                } catch (Exception ignored) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps up to two pages on each side of the current one alive, so pages are not rebuilt
        // when switching tabs.
        viewPager.setOffscreenPageLimit(2);

        pagerAdapter = new ContactsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabContacts.setSelected(position == 0);
                tabPbxContacts.setSelected(position == 1);
                tabPbxGroup.setSelected(position == 2);
                // Clearing the search on every page change means a filter typed for one page never
                // carries over to another.
                searchEdit.setText("");
                hideKeyboard();
                appBar.setExpanded(true, true);
                // The 700 ms delay lets the page switch settle before permissions are checked and
                // loading starts; if a request was made, nothing loads here.
                Application.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (!requestContactsPermissions()) {
                            if (pagerAdapter.getCurrentFragment() instanceof ContactPageFragment) {
                                ((ContactPageFragment) pagerAdapter.getCurrentFragment()).execute();
                            } else if (pagerAdapter.getCurrentFragment() instanceof GroupFragment) {
                                ((GroupFragment) pagerAdapter.getCurrentFragment()).execute();
                            }
                        }
                    }
                }, 700);
                // Saving the position lets the post() block below reopen the same page on the next
                // onCreateView.
                Application.getInstance().getPref().edit().putInt("contact_page_selected", position).apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posting runs this after the current message, once the pager has had a chance to set its
        // primary item. Only saved values 0 to 2 are used, and only a ContactPageFragment is
        // loaded here, with no permission check.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int tab = Application.getInstance().getPref().getInt("contact_page_selected", 0);
                if (tab == 0 || tab == 1 || tab == 2) {
                    viewPager.setCurrentItem(tab);
                }
                if (pagerAdapter.getCurrentFragment() instanceof ContactPageFragment) {
                    ((ContactPageFragment) pagerAdapter.getCurrentFragment()).execute();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the default handling runs, so granting the request does not itself start loading;
        // loading happens on a later page selection or resume.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        TaldazoActivity.instance().selectMenu(FragmentsAvailable.CONTACTS);
        // reExecute is called only when the adapter exists and the shown page is a
        // ContactPageFragment.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof ContactPageFragment) {
                ((ContactPageFragment) fragment).reExecute();
            }
        }

    }


    private class ContactsPagerAdapter extends FragmentStatePagerAdapter {

        public ContactsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Set only by setPrimaryItem; it stays null until the pager first reports a primary item.
         */
        private Fragment currentFragment;

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 2 gets a GroupFragment and every other position gets a ContactPageFragment;
            // the position is passed in the "page" argument.
            if (position == 2) {
                fragment = new GroupFragment();
            } else {
                fragment = new ContactPageFragment();
            }
            Bundle args = new Bundle();
            args.putInt("page", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Reports a single page, so the pager builds only position 0 through getItem.
            return 1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the pager's visible fragment so that the search, load and resume paths can
            // reach it.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Must be called after onCreateView, because viewPager is null before that.
     */
    public void setEnableViewPager(boolean enable) {
        viewPager.setenable(enable);
    }
}
