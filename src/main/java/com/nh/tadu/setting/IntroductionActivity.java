/*
 * Shows the static introduction layout; the back control finishes the activity and returns to the
 * screen that opened it.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.view.View;

import com.nh.tadu.BaseActivity;
import com.nh.tadu.R;

public class IntroductionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        findViewById(R.id.layout_backPhone).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }
}
