/*
 * Shows a centred, title-less, dialog-like screen with name and number fields for a PBX contact.
 * If the launching intent has a "name" extra, the fields are filled from the "name" and "number"
 * extras and the edit title is shown; otherwise the add title is shown. The cancel button closes
 * the activity.
 */
package com.nh.tadu.contacts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nh.tadu.R;

public class EditPbxContactActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText numberEdit, nameEdit;
    private TextView titleView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_cancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, so it comes ahead of it
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pbx_contact);

        // A transparent background with full width, content height and centre gravity makes the
        // activity look like a dialog over the previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        numberEdit = findViewById(R.id.ed_number);
        nameEdit = findViewById(R.id.ed_name);
        titleView = findViewById(R.id.toast_title);

        // The "name" extra alone decides between edit and add mode; a missing "number" extra just
        // leaves that field empty.
        if (getIntent().hasExtra("name")) {
            getIntent().getIntExtra("id", -1);
            titleView.setText("Sửa danh bạ nội bộ");
            nameEdit.setText(getIntent().getStringExtra("name"));
            numberEdit.setText(getIntent().getStringExtra("number"));
        } else {
            titleView.setText("Thêm danh bạ nội bộ");
        }

        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(this);
    }
}
