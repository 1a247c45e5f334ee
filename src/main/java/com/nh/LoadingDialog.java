/*
 * Shows a dialog in the transparent dialog theme whose content is the loading layout, set when the
 * dialog is first created.
 */
package com.nh;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.nh.tadu.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog_Transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
    }
}
