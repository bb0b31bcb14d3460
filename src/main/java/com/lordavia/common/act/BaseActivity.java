package com.lordavia.common.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.common.ad.PageSwitchAdManager;

/**
 * Base of the app's pages: each page created counts one page switch for the full-screen ad rule.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every onCreate, so a page recreated after a configuration change counts
        // again.
        PageSwitchAdManager.getInstance().onPageSwitched(this);
    }
}
