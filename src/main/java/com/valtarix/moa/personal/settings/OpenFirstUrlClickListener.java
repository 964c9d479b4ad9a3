/*
 * Opens the service protocol page from the about screen by starting CustomBrowserActivity with
 * ApiUrls.serviceProtocolUrl under the "url" extra. OpenSecondUrlClickListener uses the same key
 * for the privacy page.
 */
package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.account.api.ApiUrls;
import com.valtarix.moa.webview.CustomBrowserActivity;

class OpenFirstUrlClickListener implements View.OnClickListener {
    final AboutUsActivity activity;
    OpenFirstUrlClickListener (AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, CustomBrowserActivity.class);
        intent.putExtra("url", ApiUrls.serviceProtocolUrl);
        activity.startActivity(intent);
    }
}
