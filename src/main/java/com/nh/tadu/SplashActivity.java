/*
 * Entry screen that decides where the app goes at launch. onCreate first detects a launcher
 * relaunch into a task that already has activities and forwards that intent to TaldazoActivity.
 * Otherwise it shows the splash layout, loads Application state and calls onServiceReady, which
 * opens TaldazoActivity or LoginActivity and closes the splash. requestMissingPermissions and
 * onRequestPermissionsResult gather runtime permissions under request code 1 and explain refusals
 * in dialogs; onCreate does not call either of them.
 */
package com.nh.tadu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nh.tadu.activities.LoginActivity;
import com.nh.tadu.pjsip.CallService;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    private String pendingText = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reached when the launcher starts the app while its task already has other activities.
        // The launch intent is sent on to TaldazoActivity and the splash closes without drawing
        // its layout.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN) ) {

            if(getIntent() !=null && getIntent().getAction()!=null){
                // Intent.setClass returns the same Intent it was called on, so onCallIntent and
                // getIntent() are one object: the setAction and putExtras calls below change the
                // incoming intent itself.
                Intent onCallIntent = getIntent().setClass(this, TaldazoActivity.class);
                if (getIntent() != null){
                    // The outer check has already required ACTION_MAIN here, so the ternary keeps
                    // that action; the rename of ACTION_CALL matters in onServiceReady.
                    onCallIntent.setAction(Intent.ACTION_CALL.equalsIgnoreCase(onCallIntent.getAction())?
                            "action_call":onCallIntent.getAction());
                    if (getIntent().getData() != null) {
                        onCallIntent.setData(getIntent().getData());
                    }
                    onCallIntent.putExtras(getIntent());
                    if (Intent.ACTION_CALL.equalsIgnoreCase(onCallIntent.getAction())) {
                    } else if(Intent.ACTION_DIAL.equalsIgnoreCase(onCallIntent.getAction())){
                    }
                }
                startActivity(onCallIntent);
            }
            // Returning right after finish skips setContentView and onServiceReady, so this path
            // neither starts CallService nor opens LoginActivity.
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        Application.getInstance().getPref();
        new Handler();
        // Runs before onServiceReady, which reads Application.account to choose a route.
        Application.getInstance().onLoad();
        findViewById(R.id.fl_splash);
        findViewById(R.id.iv_logo).post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Called straight from onCreate, so routing does not wait for any permission result.
        onServiceReady();

    }

    /**
     * Checks each of the seven listed permissions and collects those not yet granted. If any are
     * missing, it asks for all of them in one request with code 1. It returns true when a request
     * was issued and false when everything is already granted and nothing was asked.
     */
    private boolean requestMissingPermissions() {

        List<String> missing = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CALL_PHONE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }

        if (missing.size() > 0) {
            String[] perms = new String[missing.size()];
            missing.toArray(perms);
            ActivityCompat.requestPermissions(this, perms, 1);
        }
        return missing.size() > 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the localized base context with ViewPump, so this activity's views are inflated
        // through ViewPump and its resources use the locale chosen by Application.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(Application.getLocalizedContext(newBase)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles request code 1 only. requestMissingPermissions runs again first: if nothing is
        // missing it returns false and no dialog appears. If permissions are still missing, a new
        // request goes out before the loop walks this result.
        switch (requestCode) {
            case 1:
                if (requestMissingPermissions()) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // After a denial, a false rationale flag means the system will not
                            // show the prompt again, so the dialog sends the user to the app's
                            // settings page instead.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, permission)) {
                                AlertDialog dialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.notify)
                                        .setMessage("Ứng dụng Taldazo cần quyền truy cập danh bạ để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
                                        .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // A package: URI built from getPackageName() makes
                                                // settings open this app's details page.
                                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                                startActivityForResult(intent,2);
                                            }
                                        })
                                        .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Closing the dialog with the negative button also
                                                // closes the splash.
                                                SplashActivity.this.finish();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();

                            } else {
                                // When the system can still prompt again, only the contacts
                                // permissions get a dialog; other denied permissions pass
                                // silently. Both buttons of this dialog just dismiss it.
                                if (Manifest.permission.WRITE_CONTACTS.equals(permission)
                                        || Manifest.permission.READ_CONTACTS.equals(permission)) {
                                    AlertDialog dialog = new AlertDialog.Builder(this)
                                            .setTitle(R.string.notify)
                                            .setMessage("Ứng dụng Taldazo cần quyền truy cập danh bạ để tiếp tục.")
                                            .setPositiveButton("Cấp quyền", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            }

                        } else {
                           if (Manifest.permission.READ_CONTACTS.equals(permission)) {
                            }
                        }
                    }
                }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Routes on Application.account. With an account it starts CallService and opens
     * TaldazoActivity carrying this intent's action, data and extras. Without one it opens
     * LoginActivity with a fade.
     */
    protected void onServiceReady() {
        if (Application.account != null) {
            Intent service_intent = new Intent(this, CallService.class);
            startService(service_intent);
            Intent onCallIntent = new Intent(this, TaldazoActivity.class);
            if (getIntent() != null){
                // An incoming ACTION_CALL is renamed to the plain string action_call. For example,
                // an intent with android.intent.action.CALL reaches TaldazoActivity with action
                // "action_call", while ACTION_DIAL and others pass through unchanged.
                onCallIntent.setAction(Intent.ACTION_CALL.equalsIgnoreCase(getIntent().getAction())?
                        "action_call":getIntent().getAction());
                if (getIntent().getData() != null) {
                    onCallIntent.setData(getIntent().getData());
                }
                // putExtras(Intent) copies every extra of the incoming intent onto the new one,
                // next to its action and data.
                onCallIntent.putExtras(getIntent());
                if (Intent.ACTION_CALL.equalsIgnoreCase(onCallIntent.getAction())) {
                } else if(Intent.ACTION_DIAL.equalsIgnoreCase(onCallIntent.getAction())){
                }
            }
            // Clears the first-launch flag before TaldazoActivity opens; apply() writes the
            // preference asynchronously.
            Application.getInstance().getPref().edit().putBoolean(SplashActivity.this.getString(R.string.pref_setup_first_lauching_key), false).apply();

            startActivity(onCallIntent);
            finish();
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
            // Called after startActivity and finish, this swaps the default transition for a fade
            // between the splash and the login screen.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Empty override without a super call: pressing Back on the splash does nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
