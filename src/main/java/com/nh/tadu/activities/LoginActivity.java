/*
 * Login screen that checks a domain, SIP account and password, then hands them to LoginTask, which
 * saves the settings, calls registerAccount to build and add a pjsua2 account, and waits for the
 * registrar's answer. On success onLoginSuccess stores the profile and account, forwards the
 * launching intent to TaldazoActivity and starts CallService; on failure the task clears the
 * account. A separate path asks for camera and storage permissions and, once they are granted,
 * opens QrCodeActivity for request 220, whose result is only logged.
 */
package com.nh.tadu.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.BaseActivity;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.R;
import com.nh.tadu.databases.tables.TaldazoNumbersTable;
import com.nh.tadu.pjsip.CallService;
import com.nh.tadu.setting.QrCodeActivity;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.pjsua_ipv6_use;

/**
 * Login screen. It checks the fields, runs LoginTask, and on success passes the launching intent
 * on to TaldazoActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound once in bindViews from onCreate; onClick reads the text fields, and registerAccount
     * reads the transport radio buttons when LoginTask calls it.
     */
    protected EditText edDomain, edSipAcc, edPassword;
    protected RadioButton rdUdp, rdTcp, rdTls;
    protected TextView btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);

        this.bindViews();
        this.initListeners(this);
    }

    /**
     * Collects whichever of camera, read-storage and write-storage is not yet granted and asks for
     * all of them in one request with code 3, answered in onRequestPermissionsResult. Returns true
     * when a request was sent and false when all three were already granted.
     */
    public boolean checkCameraPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            String[] strings = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(strings);
            ActivityCompat.requestPermissions(getActivity(), strings, 3);
        }

        return !listPermissionsNeeded.isEmpty();
    }

    /**
     * Builds a pjsua2 account config from the login values, adds it as Application.account, then
     * stores the username and encrypted password as defaults. LoginTask.onExecute calls it, so the
     * RuntimeException on a null account ends that task in onException.
     */
    final void registerAccount(String username, String password, String ip, int port) {
        // Any earlier account config is cleared before the new one is added.
        Application.app.clearAccConfig();
        SipHeaderVector headers = new SipHeaderVector();
        SipHeader callIdHeader = new SipHeader();
        callIdHeader.setHName("Call-ID");
        // The Call-ID value is the username followed by 10 random characters, and the same header
        // vector goes on both the registration and the presence config.
        callIdHeader.setHValue(username + TaldazoStringUtils.randomString(10));
        headers.add(callIdHeader);

        AccountConfig config = new AccountConfig();
        // ICE is off, outgoing video is not sent automatically, and incoming video is shown
        // automatically.
        config.getNatConfig().setIceEnabled(false);
        config.getVideoConfig().setAutoTransmitOutgoing(false);
        config.getVideoConfig().setAutoShowIncoming(true);

        String refUri = String.format("sip:%s@%s:%s", username, ip, port);
        // TCP wins if it is checked, then UDP; anything else, including no button checked, falls
        // to TLS. Only the proxy URI carries the transport: for user 101, host pbx, port 5060 and
        // TCP, the id is sip:101@pbx, the registrar is sip:pbx:5060 and the proxy is
        // sip:pbx:5060;transport=tcp.
        final String transport = ";transport=" + (rdTcp.isChecked() ? "tcp" : (rdUdp.isChecked() ? "udp" : "tls"));
        String uri = "sip:" + username + "@" + ip;
        String serUri = "sip:" + ip + ":" + port ;
        String proxyUri = "sip:" + ip + ":" + port + transport;

        // Contact rewriting, Via rewriting and use of the source port are all turned off with 0.
        config.getNatConfig().setContactRewriteUse(0);
        config.getNatConfig().setContactRewriteMethod(0);
        config.getNatConfig().setContactUseSrcPort(0);
        config.getNatConfig().setViaRewriteUse(0);

        // Media stays on IPv4.
        config.getMediaConfig().setIpv6Use(pjsua_ipv6_use.PJSUA_IPV6_DISABLED);

        config.setIdUri(uri);

        config.getRegConfig().setHeaders(headers);
        config.getRegConfig().setRegistrarUri(serUri);
        config.getPresConfig().setHeaders(headers);
        AuthCredInfoVector creds = config.getSipConfig().getAuthCreds();
        // Credentials and proxies are cleared first, so the config ends with exactly one of each;
        // realm "*" lets the credential answer a challenge from any realm.
        creds.clear();
        creds.add(new AuthCredInfo("Digest", "*", username, 0, password));

        StringVector proxies = config.getSipConfig().getProxies();
        proxies.clear();
        proxies.add(proxyUri);

        // The result of addAcc becomes the shared account; a null result aborts before anything is
        // stored as a default.
        Application.account = Application.app.addAcc(config);
        if (Application.account == null) {
            throw new RuntimeException("Lỗi login");
        }
        try {
            // If encryption throws, the exception is logged and the variable keeps the value it
            // had before the call.
            password = TaldazoStringUtils.encrypt(password);
        } catch (Exception e) {
            LogManager.exception(this, e);
        }
        Application.getInstance().setDefaultPassword(password);
        Application.getInstance().setDefaultUserName(username);
    }

    /**
     * Looks up each view and makes this activity the login button's click handler; no other view
     * gets a listener here.
     */
    private void bindViews() {
        edDomain = findViewById(R.id.ed_domain);
        edSipAcc = findViewById(R.id.ed_sip_acc);
        edPassword = findViewById(R.id.ed_password);
        rdUdp = findViewById(R.id.rd_udp);
        rdTcp = findViewById(R.id.rd_tcp);
        rdTls = findViewById(R.id.rd_tls);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    void initListeners(Context context) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Reads the current permission state again rather than grantResults. Camera is checked
        // first, then read-storage; write-storage does not gate opening the scanner.
        if (requestCode == 3) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                    // Request 220 is answered in onActivityResult.
                    startActivityForResult(intent, 220);
                } else {

                    // Right after a denial, a false rationale flag means the system will not
                    // prompt again, so the dialog offers the app's settings page; otherwise a
                    // toast reports the denial.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.notify)
                                .setMessage("Ứng dụng Taldazo cần quyền truy cập Bộ Nhớ để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
                                .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                        // The package URI points the settings screen at this app.
                                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                        startActivityForResult(intent, 3);

                                    }
                                }).setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                                .show();

                    } else {
                        ToastHelper.showLongToast(getActivity(), "READ_EXTERNAL_STORAGE is Denied");
                    }


                }


            } else {


                // Same handling as for read-storage, applied to a missing camera permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notify)
                            .setMessage("Ứng dụng Taldazo cần quyền truy cập CAMERA để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
                            .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivityForResult(intent, 3);

                                }
                            }).setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                            .show();

                } else {
                    ToastHelper.showLongToast(getActivity(), "CAMERA is Denied");
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On RESULT_OK from the scanner, the "data" string extra is only logged.
        if (requestCode == 220) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("data");
                LogManager.d(this, result);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The login button needs a non-empty domain, SIP account and password. The other views never
     * reach this method.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            this.hideKeyboard();

            // Every field is checked before deciding, so all empty fields show an error at once
            // instead of stopping at the first.
            boolean valid = true;
            if (edDomain.getText().length() == 0) {
                valid = false;
                edDomain.setError(getString(R.string.field_required));
            } else {
                edDomain.setError(null);
            }

            if (edSipAcc.getText().length() == 0) {
                valid = false;
                edSipAcc.setError(getString(R.string.field_required));
            } else {
                edSipAcc.setError(null);
            }


            if (edPassword.getText().length() == 0) {
                valid = false;
                edPassword.setError(getString(R.string.field_required));
            } else {
                edPassword.setError(null);
            }

            if (valid) {
                // LoginTask.onExecute reads these same bundle keys back.
                Bundle data = new Bundle();
                data.putString("domain", edDomain.getText().toString());
                data.putString("sipacc", edSipAcc.getText().toString());
                data.putString("password", edPassword.getText().toString());
                new LoginTask(this).execute(this, data, "check-login");
            }
        }
    }

    /**
     * Called from LoginTask.onExecuted once the registrar has answered with a 2xx status.
     */
    void onLoginSuccess() {
        ToastHelper.showLongToast(this, R.string.login_succsess);
        // Saves a profile keyed by the SIP account text, with the other fields null.
        TaldazoNumbersTable.getInstance().newOrUpdatePrfile(edSipAcc.getText().toString(), null, null, null, null);
        // Reuses the launching intent, retargeted to TaldazoActivity. A CALL action becomes
        // "action_call" and DIAL is kept, and the data URI and extras come along, so a pending
        // call or dial request survives login.
        Intent intent = this.getIntent().setClass(this, TaldazoActivity.class);
        if (getIntent() != null) {
            if (Intent.ACTION_CALL.equalsIgnoreCase(intent.getAction()) ||
                    Intent.ACTION_DIAL.equalsIgnoreCase(intent.getAction())) {
                intent.setAction(Intent.ACTION_CALL.equalsIgnoreCase(intent.getAction()) ? "action_call" : intent.getAction());
                if (this.getIntent().getData() != null) {
                    intent.setData(this.getIntent().getData());
                }
                intent.putExtras(this.getIntent());
            }
        }
        // Stores version_code 3 and saves the account before leaving the screen.
        Application.getInstance().getTaldazoPref().edit().putInt("version_code", 3).apply();
        Application.app.saveAccount();
        // TaldazoActivity starts first, then CallService, and finish removes the login screen from
        // the back stack.
        this.startActivity(intent);
        this.startService(new Intent(this, CallService.class));
        this.finish();
    }
}
