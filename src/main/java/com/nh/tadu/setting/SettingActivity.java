/*
 * Hosts the settings screens as fragments in one container, switching between them by
 * SettingScreen. onCreate adds the starting fragment, chosen from the intent extras, without a
 * back-stack entry. Later switches go through changeCurrentFragment, which builds the fragment for
 * a screen, and commitFragment, which replaces the container content and pushes a back-stack entry
 * named after that screen. Each shown fragment calls selectMenu from its onResume to set
 * currentScreen, the title and the QR button's visibility. The back button pops the stack or
 * finishes the activity, and the QR button gets camera permission before handing off to
 * SetupAccountFragment.
 */
package com.nh.tadu.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nh.tadu.BaseActivity;
import com.nh.tadu.R;
import com.nh.tadu.compatibility.Compatibility;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The toString name of each constant is used as the fragment tag and as the back-stack entry
     * name, so renaming a constant changes every lookup by tag, such as the one for SETUP_ACC in
     * onClick.
     */
    enum SettingScreen {
        SETTING_LIST,
        TERMS_CONDITIONS_LIST,
        TERMS_CONDITIONS_DETAIL,
        NOTI_SETTING,
        ACC_SETTING,
        APP_SETTING,
        ACCOUNT_PREF_SETTING,
        SETUP_ACC,
        LANGUAGE_SETTING,
        CHANGE_PASSWORD,
        NETWORK_SETTINGS,
        FEATURE_SETTINGS,
        DTMF_SETTINGS
    }

    /**
     * Set by onCreate, commitFragment and selectMenu. Because fragments call selectMenu on resume,
     * it follows back navigation as well as forward switches.
     */
    private SettingScreen currentScreen;
    private InputMethodManager inputMethodManager;
    private Fragment.SavedState savedFragmentState;
    private Fragment settingListFragment;
    private View qrLayout;
    private SettingScreen pendingScreen;
    private TextView titleText;
    private LinearLayout backLayout;

    /**
     * Used by the public Display* and displayAccountSettings methods, which hand their Bundle to
     * the new fragment as arguments.
     */
    private void showScreen(SettingScreen newScreen, Bundle args) {

        changeCurrentFragment(newScreen, args, false);
    }

    private void commitFragment(Fragment newFragment, SettingScreen newScreen, boolean animated) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        try {
            // Popping any existing entry of this name, inclusive, before pushing it again keeps at
            // most one entry per screen. Example: with a stack of NETWORK_SETTINGS then
            // LANGUAGE_SETTING, requesting NETWORK_SETTINGS pops both and pushes a fresh
            // NETWORK_SETTINGS. An IllegalStateException from the pop is swallowed so the replace
            // still runs.
            getSupportFragmentManager().popBackStackImmediate(newScreen.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e1) {
        }
        transaction.addToBackStack(newScreen.toString());
        transaction.replace(R.id.fragmentContainer, newFragment, newScreen.toString());
        // Allowing state loss lets the switch happen even after the state has been saved.
        // executePendingTransactions then runs it at once, so the new fragment can be found by its
        // tag before this method returns.
        transaction.commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();

        currentScreen = newScreen;
    }

    private boolean isTablet() {

        return getResources().getBoolean(R.bool.isTablet);
    }

    public void DisplayConditionDetail(int index) {

        Bundle args = new Bundle();
        // The index reaches the detail fragment as its "Condition" argument.
        args.putInt("Condition", index);
        showScreen(SettingScreen.TERMS_CONDITIONS_DETAIL, args);
    }

    public void DisplayConditionList() {

        Bundle args = new Bundle();
        showScreen(SettingScreen.TERMS_CONDITIONS_LIST, args);
    }

    public void SetTitleText(String text) {

        // titleText is only assigned in onCreate, so calls made before then are ignored.
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * Does nothing when asked for the screen already showing. SETTING_LIST has no case below, so
     * requesting it commits nothing, although pendingScreen is still updated.
     */
    public void changeCurrentFragment(SettingScreen newScreen, Bundle extras, boolean animated) {

        if (newScreen == currentScreen) {
            return;
        }

        pendingScreen = newScreen;
        // The list fragment's state is captured only when leaving it. settingListFragment is set
        // only when onCreate opened the list, and any exception is ignored so the switch
        // continues.
        if (currentScreen == SettingScreen.SETTING_LIST) {
            // We need to keep track of the first fragment
            try {
                savedFragmentState = getSupportFragmentManager().saveFragmentInstanceState(settingListFragment);
            } catch (Exception e) {
            }
        }

        Fragment newFragment = null;
        switch (newScreen) {

            case TERMS_CONDITIONS_LIST:
                newFragment = new TermsConditionListFragment();
                break;
            case TERMS_CONDITIONS_DETAIL:
                newFragment = new TermConditionDetailFragment();
                break;
            case NOTI_SETTING:
                newFragment = new NotiSettingFragment();
                break;
            case ACC_SETTING:
            // Both account screens build the same fragment. The "Account" index from
            // displayAccountSettings arrives through setArguments below.
            case ACCOUNT_PREF_SETTING:
                newFragment = new AccountSettingFragment();
                break;
            case APP_SETTING:
                newFragment = new SettingsFragment();
                break;
            case SETUP_ACC:
                newFragment = new SetupAccountFragment();
                break;
            case LANGUAGE_SETTING:
                newFragment = new LanguageSettingFragment();
                break;
            case CHANGE_PASSWORD:
                newFragment = new ChangePasswordFragment();
                break;
            case NETWORK_SETTINGS:
                newFragment = new NetworkSettingFragment();
                break;
            case FEATURE_SETTINGS:
                newFragment = new FeatureSettingsFragment();
                break;
            case DTMF_SETTINGS:
                newFragment = new DTMFSettingsFragment();
                break;
        }

        if (newFragment != null) {
            newFragment.setArguments(extras);
            if (isTablet()) {
                commitFragment(newFragment, newScreen, animated);
            } else {
                commitFragment(newFragment, newScreen, animated);
            }
        }
    }

    public boolean checkAndRequestOverlayPermission() {

        // Returns true when overlays are already allowed. Otherwise it opens the system
        // overlay-permission screen for this package under code 206 and returns false, so a caller
        // must treat false as not granted yet. The return is handled in onActivityResult.
        if (!Compatibility.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 206);
            return false;
        }
        return true;
    }

    public void checkAndRequestPermission(String permission, int requestCode) {

        // Nothing happens when the permission is already granted. The result codes used by the
        // helpers below are not matched in onRequestPermissionsResult, so their results go to the
        // superclass handler.
        if (getPackageManager().checkPermission(permission, getPackageName()) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    public void checkAndRequestReadExternalStoragePermissionForDeviceRingtone() {

        checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 210);
    }

    /**
     * Same permission as the echo-tester request below. Only the request code, 209 versus 211,
     * differs.
     */
    public void checkAndRequestRecordAudioPermissionForEchoCanceller() {

        checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, 209);
    }

    public void checkAndRequestRecordAudioPermissionsForEchoTester() {

        checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, 211);
    }

    public void displayAccountSettings(int accountIndex) {
        Bundle extras = new Bundle();
        // ACCOUNT_PREF_SETTING shows AccountSettingFragment with this index as its "Account"
        // argument.
        extras.putInt("Account", accountIndex);
        showScreen(SettingScreen.ACCOUNT_PREF_SETTING, extras);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On return from the overlay screen (code 206) it only re-checks the permission. Other
        // codes go to the superclass, which dispatches results of requests started by fragments,
        // such as the QR scan started by SetupAccountFragment.
        if (requestCode == 206) {
            Compatibility.canDrawOverlays(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_backPhone:
                // From the list, or with an empty back stack, back finishes the activity. A
                // starting screen added by onCreate has no stack entry, so back from it finishes
                // too. Otherwise one entry is popped, and the revealed fragment's onResume calls
                // selectMenu to restore currentScreen and the title.
                if (currentScreen == SettingScreen.SETTING_LIST) {
                    finish();
                } else {
                    if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                        getSupportFragmentManager().popBackStackImmediate();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.layout_qr:
                // Without camera permission it requests it under code 2, and
                // onRequestPermissionsResult resumes the scan if it is granted. With permission,
                // the scan is forwarded only when a fragment tagged SETUP_ACC exists. The cast
                // holds because only SetupAccountFragment is committed under that tag.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    Fragment f = getSupportFragmentManager().
                            findFragmentByTag(SettingScreen.SETUP_ACC.toString());
                    if (f != null) {
                        ((SetupAccountFragment) f).onScanQRClick();
                    }
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_main);

        // Visibility of this button is set by selectMenu, which shows it only on SETUP_ACC.
        qrLayout = findViewById(R.id.layout_qr);
        qrLayout.setOnClickListener(this);
        // Kept for onPause, which hides the keyboard with it.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Phone Title area
        backLayout = findViewById(R.id.layout_backPhone);
        backLayout.setOnClickListener(this);
        titleText = findViewById(R.id.tv_phone_title);
        titleText.setText(R.string.menu_settings);

        // Runs only on first creation. After recreation the FragmentManager restores the
        // fragments, while currentScreen and settingListFragment stay unset here.
        if (savedInstanceState == null) {
            // Open the screen requested by the intent extras, or the settings list by default
            if (findViewById(R.id.fragmentContainer) != null) {

                // Only the presence of an extra is checked, not its value, and "account_setting"
                // wins over "call_setting". "call_setting" opens SettingsFragment under
                // APP_SETTING.
                if (getIntent() != null && getIntent().hasExtra("account_setting")) {
                    currentScreen = pendingScreen = SettingScreen.ACC_SETTING;
                    Fragment newFragment = new AccountSettingFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, newFragment, currentScreen.toString()).commit();
                } else if (getIntent() != null && getIntent().hasExtra("call_setting")) {
                    currentScreen = pendingScreen = SettingScreen.APP_SETTING;
                    Fragment newFragment = new SettingsFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, newFragment, currentScreen.toString()).commit();
                } else {
                    currentScreen = pendingScreen = SettingScreen.SETTING_LIST;
                    settingListFragment = new SettingFragment();
                    // The list fragment receives all of the intent's extras as its arguments.
                    settingListFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, settingListFragment, currentScreen.toString()).commit();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Hides the soft keyboard when the activity leaves the foreground, if a view has focus.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case 2:
                // Checks the actual permission state of the camera, requested under code 2, rather
                // than grantResults, which are empty when the request is cancelled.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    Fragment f = getSupportFragmentManager().
                            findFragmentByTag(SettingScreen.SETUP_ACC.toString());
                    if (f != null) {
                        ((SetupAccountFragment) f).onScanQRClick();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    public void refreshCurrentFragment() {

        // Detaching and then attaching the same fragment rebuilds its view. This needs
        // currentScreen to be set and a fragment with that tag to exist.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentScreen.toString());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.detach(fragment);
        transaction.attach(fragment);
        transaction.commit();
    }

    /**
     * Called by fragments from onResume. It updates currentScreen without any transaction. The
     * title is left unchanged for screens without a branch below, such as SETTING_LIST,
     * NOTI_SETTING and ACCOUNT_PREF_SETTING.
     */
    public void selectMenu(final SettingActivity.SettingScreen menu) {

        currentScreen = menu;

        if (menu == SettingActivity.SettingScreen.SETUP_ACC) {
            qrLayout.setVisibility(View.VISIBLE);
            SetTitleText(getString(R.string.cau_hinh_ket_noi));
        } else {
            qrLayout.setVisibility(View.GONE);

            if (menu == SettingActivity.SettingScreen.LANGUAGE_SETTING) {
                SetTitleText(getString(R.string.lang_setting));
            } else if (menu == SettingActivity.SettingScreen.APP_SETTING) {
                SetTitleText(getString(R.string.app_setting));
            } else if (menu == SettingActivity.SettingScreen.CHANGE_PASSWORD) {
                SetTitleText(getString(R.string.change_password));
            } else if (menu == SettingActivity.SettingScreen.NETWORK_SETTINGS) {
                SetTitleText(getString(R.string.network_settings));
            } else if (menu == SettingActivity.SettingScreen.DTMF_SETTINGS) {
                SetTitleText(getString(R.string.dtmf_settings));
            } else if (menu == SettingActivity.SettingScreen.FEATURE_SETTINGS) {
                SetTitleText(getString(R.string.features));
            } else if (menu == SettingActivity.SettingScreen.ACC_SETTING) {
                SetTitleText(getString(R.string.call_settings));
            }
        }
    }
}
