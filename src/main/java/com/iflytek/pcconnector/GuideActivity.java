/*
 * Shows the guide layout, keeps the "code" string extra from the launching intent (null when it is
 * absent) in a package field, and passes the activity to GuideNextClickListener for the next
 * button.
 */
package com.iflytek.pcconnector;

import android.app.Activity;
import android.os.Bundle;

/**
 * USB 连接引导页，由外部带 code 启动
 *
 */
public class GuideActivity extends Activity {

    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        code = getIntent().getStringExtra("code");
        findViewById(R.id.guide_next).setOnClickListener(new GuideNextClickListener(this));
    }
}
