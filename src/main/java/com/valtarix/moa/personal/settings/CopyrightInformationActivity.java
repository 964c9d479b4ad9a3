package com.valtarix.moa.personal.settings;

import android.os.Bundle;

import com.valtarix.moa.BaseActivity;

public class CopyrightInformationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the header title is set; this class sets no content view of its own.
        setHeaderTitle("版权信息");
    }
}
