package com.nh.tadu.contacts;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.nh.tadu.BaseActivity;
import com.nh.tadu.R;

/**
 * Lets the user pick one device contact. It shows the device contacts page in pick mode with this
 * activity's extras as the page arguments; the page sets the result (the extras plus
 * "SELECTED_CONTACT") and finishes this activity, so the result goes back to the caller.
 */
public class PickContactsActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "PICK_CONTACT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragmentContainer);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On recreation the FragmentManager restores the page itself.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            if (getIntent().getExtras() != null) {
                args.putAll(getIntent().getExtras());
            }
            args.putInt("page", 0);
            args.putBoolean("pick_contact", true);
            Fragment fragment = new ContactPageFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, FRAGMENT_TAG).commit();
        }

        // The page loads its contacts only when asked, as the contacts tab does once it is shown.
        container.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (fragment instanceof ContactPageFragment) {
                    ((ContactPageFragment) fragment).execute();
                }
            }
        });
    }
}
