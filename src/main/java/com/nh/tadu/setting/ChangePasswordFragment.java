/*
 * Checks the three password fields and, when they pass, changes the password through RestApi on a
 * background task. Validation runs in the order current, new, confirm and stops at the first
 * failure, so only one field shows an error at a time. On success the new password is encrypted
 * and stored as the app's default password, the change time is recorded, and the screen pops off
 * the back stack. Otherwise a toast shows either the server message or a generic failure string.
 */
package com.nh.tadu.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.api.RestApi;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener
{
    private EditText passwordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_change_password,container,false);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);

        passwordField = rootView.findViewById(R.id.et_password);
        newPasswordField = rootView.findViewById(R.id.et_new_pass);
        confirmPasswordField = rootView.findViewById(R.id.et_confirm_pass);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((SettingActivity) getActivity()).selectMenu(SettingActivity.SettingScreen.CHANGE_PASSWORD);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
            {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
            }
            case R.id.btn_save:
            {
                // isValid starts true and any failed check clears it; the request is started only
                // when every check passed.
                boolean isValid = true;

                // With an empty current password, the new and confirm fields are not checked at
                // all; their old errors are cleared so only this field is flagged.
                if (passwordField.getText().length() == 0)
                {
                    passwordField.setError(null);
                    confirmPasswordField.setError(null);
                    passwordField.setError(getString(R.string.field_required));
                    isValid = false;
                }
                else
                {
                    passwordField.setError(null);
                    if (newPasswordField.getText().length() == 0)
                    {
                        confirmPasswordField.setError(null);
                        newPasswordField.setError(getString(R.string.field_required));
                        isValid = false;
                    }
                    else
                    {
                        newPasswordField.setError(null);
                        // An exact string comparison, so an empty confirm field fails against any
                        // non-empty new password, and "abc" against "abc " also fails.
                        if (confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString()))
                        {
                            confirmPasswordField.setError(null);

                        }
                        else
                        {
                            confirmPasswordField.setError(getString(R.string.wizard_passwords_unmatched));
                            isValid = false;
                        }
                    }

                }
                if(isValid)
                {
                    // Parameter order matters: index 0 is the current password and index 1 the new
                    // one, as doInBackground reads them.
                    TaskHelper.execute(new PasswordChangeTask(), passwordField.getText().toString(), newPasswordField.getText().toString());
                }
                break;
            }
        }
    }

    /**
     * onPreExecute shows a blocking progress dialog on the main thread, doInBackground makes the
     * network call off it, and onPostExecute dismisses the dialog and reports the outcome.
     */
    private class PasswordChangeTask extends AsyncTask<String, String, Pair<Boolean, String>>
    {
        private ProgressDialog progressDialog;

        @Override
        protected Pair<Boolean, String> doInBackground(String... params)
        {
            // The returned pair holds a success flag first and, on failure, the message shown to
            // the user second.
            return RestApi.getInstance().changePassword(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // A null pair means no usable response came back, so the generic wizard_failed text is
            // shown.
            if(result != null)
            {
                if(result.first)
                {
                    // Change password
                    String encryptedPass = ChangePasswordFragment.this.newPasswordField.getText().toString();
                    // The stored password is read again from the field at completion rather than
                    // from the task parameters.
                    try
                    {
                        encryptedPass = TaldazoStringUtils.encrypt(encryptedPass);
                    }
                    catch (Exception e)
                    {
                        LogManager.exception(this, e);
                    }
                    Application.getInstance().setDefaultPassword(encryptedPass);
                    ToastHelper.showLongToast(getActivity(), R.string.success);
                    Application.getInstance().setChangePassTime();
                    // Returning to the previous screen matches what the cancel button does.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                else
                {
                    ToastHelper.showLongToast(getActivity(), result.second);
                }
            }
            else
            {
                ToastHelper.showLongToast(getActivity(), R.string.wizard_failed);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs; only onPostExecute closes it.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing_text), true, false);
        }
    }
}
