/*
 * Account form holding a service prefix, username and password, filled from the values stored on
 * Application. Save checks that all three are non-empty and then stores them, with the password
 * encrypted. A QR scan run through QrCodeActivity can fill the form from a "prefix/user/password"
 * string, but saving still needs the save button. The delete button asks for confirmation and then
 * runs the logout task. onResume registers SETUP_ACC, which makes the activity show its QR button,
 * whose click reaches onScanQRClick.
 */
package com.nh.tadu.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.ConfirmDialog;
import com.nh.tadu.MoreFragment;
import com.nh.tadu.R;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaskHelper;

public class SetupAccountFragment extends Fragment implements View.OnClickListener {

    private EditText prefixField, usernameField, passwordField;
    private View deleteButton;
    private TextInputLayout passwordLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 220 matches onScanQRClick. The result must split into exactly three parts: "a/b/c"
        // fills prefix a, user b and password c. "a/b" or "a/b/c/d" is ignored, and so is "a/b/",
        // since split drops the trailing empty part.
        if (requestCode == 220) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("data");
                LogManager.d(this, result);
                String[] parts = result.split("/");
                if (parts.length == 3) {
                    prefixField.setText(parts[0]);
                    usernameField.setText(parts[1]);
                    passwordField.setText(parts[2]);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_delete:
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setOnclickListener(new ConfirmDialog.ConfirmDialogClickListener() {

                    @Override
                    public void onOkClick() {
                        TaskHelper.execute(new MoreFragment.LogoutTask(getActivity()));
                    }

                    @Override
                    public void onCancelClick() {

                    }

                });
                dialog.createDialog(R.string.logout_text, R.string.logout_question, null).show();
                break;
            case R.id.btn_save:
                // Each field is checked on its own so every empty field shows an error at once.
                // Clearing the error on filled fields is what lets the check below pass after a
                // correction.
                if (prefixField.getText().length() == 0) {
                    prefixField.setError(getString(R.string.field_required));
                } else {
                    prefixField.setError(null);
                }
                if (usernameField.getText().length() == 0) {
                    usernameField.setError(getString(R.string.field_required));
                } else {
                    usernameField.setError(null);
                }
                if (passwordField.getText().length() == 0) {
                    passwordField.setError(getString(R.string.field_required));
                } else {
                    passwordField.setError(null);
                }
                if (prefixField.getError() == null && usernameField.getError() == null && passwordField.getError() == null) {
                    // The password is stored encrypted, as the login does; getDefaultPassword
                    // decrypts it when the form is shown again.
                    String password = passwordField.getText().toString();
                    try {
                        password = TaldazoStringUtils.encrypt(password);
                    } catch (Exception e) {
                        LogManager.exception(this, e);
                    }
                    // Nothing is stored unless all three fields are non-empty.
                    Application.getInstance().setServiceName(prefixField.getText().toString());
                    Application.getInstance().setDefaultUserName(usernameField.getText().toString());
                    Application.getInstance().setDefaultPassword(password);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_setup_account, container, false);

        prefixField = view.findViewById(R.id.et_prefix);

        passwordLayout = view.findViewById(R.id.pass_input);
        usernameField = view.findViewById(R.id.et_username);
        passwordField = view.findViewById(R.id.et_password);

        prefixField.setText(Application.getInstance().getServiceName());
        usernameField.setText(Application.getInstance().getDefaultUserName());
        passwordField.setText(Application.getInstance().getDefaultPassword());

        view.findViewById(R.id.btn_save).setOnClickListener(this);

        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        try {
            TextView versionInfo = view.findViewById(R.id.tv_version);
            // Any failure while setting the version text is caught so the form still opens.
            versionInfo.setText(getString(R.string.version_text, "1.0.0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the password field turns the visibility toggle back on if it was off.
                if (s.length() == 0) {
                    if (!passwordLayout.isPasswordVisibilityToggleEnabled())
                        passwordLayout.setPasswordVisibilityToggleEnabled(true);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();
        ((SettingActivity) getActivity()).selectMenu(SettingActivity.SettingScreen.SETUP_ACC);
    }

    public void onScanQRClick() {
        // Starting from the fragment sends the result to this fragment's onActivityResult under
        // code 220.
        startActivityForResult(new Intent(getActivity(), QrCodeActivity.class), 220);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.fade_out);
    }
}
