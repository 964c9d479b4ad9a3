/*
 * Screen that only sets its title to the service-agreement heading through BaseActivity; it sets
 * no layout here.
 */
package com.valtarix.moa.personal.settings;

import android.os.Bundle;

import com.valtarix.moa.BaseActivity;

public class ServiceAgreementActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("服务协议");
    }
}
