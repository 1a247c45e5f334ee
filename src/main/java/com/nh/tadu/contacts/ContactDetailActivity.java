/*
 * Shows a contact's details or the contact editor in one fragment container. A static reference to
 * the live instance lets other screens call displayContact or editContact on it. onCreate picks
 * the first screen from the intent extras. Later requests run showFragment, then switchFragment,
 * then replaceFragment, which drops any earlier back-stack entry with the same tag and then swaps
 * the fragment in. The currentFragment field records what is shown, and switching, the back key
 * and dismiss all read it.
 */
package com.nh.tadu.contacts;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nh.LogManager;
import com.nh.tadu.BaseActivity;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.FragmentsAvailable;
import com.nh.tadu.R;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.utils.ToastHelper;

import java.util.ArrayList;

public class ContactDetailActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy. Callers should check isInstanciated first, because
     * instance() throws while it is null.
     */
    private static ContactDetailActivity currentInstance;
    /**
     * A request equal to this value is skipped in switchFragment. selectMenu can also overwrite it
     * without any transaction.
     */
    private FragmentsAvailable currentFragment;
    private FragmentsAvailable requestedFragment;

    private Fragment fragment;
    private Fragment.SavedState savedFragmentState;

    public static final ContactDetailActivity instance() {
        if (currentInstance != null) {
            return currentInstance;
        } else {
            throw new RuntimeException("ContactDetailActivity not instantiated yet");
        }
    }

    public static final boolean isInstanciated() {
        return currentInstance != null;
    }

    private void showFragment(FragmentsAvailable fragToShow, Bundle fragmentBundle) {
        switchFragment(fragToShow, fragmentBundle, false);
    }

    private void switchFragment(FragmentsAvailable fragToShow, Bundle fragmentBundle, boolean dontAddToBackStack) {
        // A repeat request returns early. For example, calling displayContact while CONTACT is
        // showing neither rebuilds the fragment nor changes requestedFragment.
        if (fragToShow == currentFragment) {
            return;
        }
        requestedFragment = fragToShow;
        // The detail fragment's state is captured only when leaving CONTACT. Any exception is
        // swallowed so the switch still goes ahead.
        if (currentFragment == FragmentsAvailable.CONTACT)
            try {
                savedFragmentState = getSupportFragmentManager().saveFragmentInstanceState(fragment);
            } catch (Exception e) {
            }

        Fragment newFragment = null;
        // Only CONTACT and EDIT_CONTACT build a fragment here. Any other value leaves newFragment
        // null, so no transaction runs and currentFragment stays as it was, though
        // requestedFragment has already changed.
        switch (fragToShow) {
            case CONTACT:
                fragment = newFragment = new ContactFragment();
                break;
            case EDIT_CONTACT:
                fragment = newFragment = new EditContactFragment();
                break;
            default:
                break;
        }

        if (newFragment != null) {
            // The arguments are set before the transaction so the fragment can read them when it
            // is created.
            newFragment.setArguments(fragmentBundle);
            if (isTablet()) {
                replaceFragment(newFragment, fragToShow, dontAddToBackStack);
            } else {
                replaceFragment(newFragment, fragToShow, dontAddToBackStack);
            }
        }
    }

    private void replaceFragment(final Fragment fragment, final FragmentsAvailable fragmentToShow, final boolean addToBackStack) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        try {
            // Popping inclusively by this screen's tag removes an earlier copy of the screen and
            // everything above it, so repeat visits don't pile up copies. The
            // IllegalStateException FragmentManager throws once state is saved is ignored.
            fm.popBackStackImmediate(fragmentToShow.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
        }

        // The entry is named by the screen tag, which is what the pop above matches on.
        ft.addToBackStack(fragmentToShow.toString());

        ft.replace(R.id.fragmentContainer, fragment, fragmentToShow.toString());
        // This commit still runs after onSaveInstanceState, but the change may be lost on restore.
        // executePendingTransactions applies it right away, so currentFragment is set only once
        // the new fragment is in place.
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        currentFragment = fragmentToShow;
    }

    private boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public void dismiss() {
        // Only the two group screens close here, with a toast first. For every other screen this
        // does nothing.
        if ((currentFragment == FragmentsAvailable.GROUP_CONTACT) || (currentFragment == FragmentsAvailable.EDIT_GROUP)) {
            ToastHelper.showToastCenter(this, R.string.room_unavaiable_text);
            finish();
        }
    }

    public void displayContact(ContactLoad contactToDisplay,int chatAddressOnly) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Contact", contactToDisplay);
        // The caller's value goes into the fragment arguments unchanged.
        bundle.putInt("ChatAddressOnly", chatAddressOnly);
        showFragment(FragmentsAvailable.CONTACT, bundle);
    }

    public void displayContacts(ArrayList<Contact> contacts, GroupContact groupContact) {
        TaldazoActivity.instance().setTaldazoContactsPrefered(1);

        Bundle bundle = new Bundle();
        bundle.putSerializable("Group",groupContact);
        bundle.putSerializable("ListContact", contacts);
        bundle.putInt("onlyDisplayChatAddress", 3);
        bundle.putInt("contactTab", 1);
        showFragment(FragmentsAvailable.CHOOSE_CONTACTS, bundle);
    }

    public void displayEditGroupContact(GroupContact groupContact){
        Bundle bundle = new Bundle();
        bundle.putSerializable("GroupContact",groupContact);
        showFragment(FragmentsAvailable.EDIT_GROUP,bundle);
    }
    public void editContact(ContactLoad contactToDisplay) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Contact", contactToDisplay);
        showFragment(FragmentsAvailable.EDIT_CONTACT, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_detail_activity);
        currentInstance = this;
        // The extras are tested in order and the first match wins. For example, an intent with
        // both EditOnClick and GroupContact opens the editor.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("EditOnClick")) {
            currentFragment = requestedFragment = FragmentsAvailable.EDIT_CONTACT;
            // During initial setup, plug in the details fragment.
            if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
                fragment = new EditContactFragment();
                fragment.setArguments(getIntent().getExtras());
                // The first fragment is not put on the back stack, so Back from it leaves the
                // activity.
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, currentFragment.toString()).commit();
            }

        } else if (getIntent().getExtras() != null && getIntent().getExtras().getInt("onlyDisplayChatAddress") > 0) {
            // Only the state is recorded; no fragment is added in this branch.
            currentFragment = requestedFragment = FragmentsAvailable.CHOOSE_CONTACTS;

        } else if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("GroupContact") != null) {
            // Nothing to set up for a group contact.

        } else if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("OnNewContact")) {
            currentFragment = requestedFragment = FragmentsAvailable.EDIT_CONTACT;
            // During initial setup, plug in the details fragment.
            if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
                fragment = new EditContactFragment();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, currentFragment.toString()).commit();
            }

        } else {
            // This is the default when there are no extras or none of the keys above match.
            currentFragment = requestedFragment = FragmentsAvailable.CONTACT;

            if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
                fragment = new ContactFragment();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, currentFragment.toString()).commit();
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so isInstanciated reports false once the activity is gone.
        currentInstance = null;
        // Only a hint to the VM; collection is not guaranteed.
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back button closes the contact editor
            if (FragmentsAvailable.EDIT_CONTACT == currentFragment) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogManager.d(this, "Start");
    }

    public void selectMenu(FragmentsAvailable fragment) {
        // Changes what the early return in switchFragment and the back key see, without touching
        // the fragments on screen.
        currentFragment = fragment;
    }

}
