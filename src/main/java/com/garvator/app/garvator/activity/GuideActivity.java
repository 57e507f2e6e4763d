/*
 * Guide screen whose start button simply closes it.
 */
package com.garvator.app.garvator.activity;

import android.os.Bundle;
import android.view.View;

import com.garvator.app.garvator.R;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whatever screen launched the guide.
                finish();
            }
        });
    }
}
