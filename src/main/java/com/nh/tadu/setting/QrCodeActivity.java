package com.nh.tadu.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.Result;
import com.nh.tadu.BaseActivity;

/**
 * Reads the account QR code from a picture the user picks. On success it returns RESULT_OK with
 * the decoded text, "prefix/user/password", in the "data" extra. The callers ask for storage
 * access before starting it.
 */
public class QrCodeActivity extends BaseActivity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open and its result is still delivered.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        Uri imageUri = data.getData();
        new DecodeQRImageAsyncTask(this) {
            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // A picture without a readable code ends the same way as a cancelled pick.
                if (result != null) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("data", result.getText()));
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        }.execute(imageUri);
    }
}
