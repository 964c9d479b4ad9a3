/*
 * Opens the service-protocol page from the registration screen by starting CustomBrowserActivity
 * with ApiUrls.serviceProtocolUrl under the "url" extra.
 */
package com.valtarix.moa.account;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.account.api.ApiUrls;
import com.valtarix.moa.webview.CustomBrowserActivity;

class TermsLinkClickListener implements View.OnClickListener {
    final UserRegisterFragment fragment;

    TermsLinkClickListener(UserRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment's activity is the Intent context, so the fragment must be attached when the
        // link is clicked.
        Intent intent = new Intent(fragment.getActivity(),
                CustomBrowserActivity.class);
        intent.putExtra("url", ApiUrls.serviceProtocolUrl);
        fragment.startActivity(intent);
    }
}
