/*
 * Forwards a click on its view to the page as a call to window.invokeHyFunc('rightTextHandle').
 */
package com.valtarix.moa.webview;

import android.view.View;

class RightTextClickListener implements View.OnClickListener {
    final CustomBrowserActivity owner;
    RightTextClickListener(CustomBrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The null check avoids a crash when no WebView is present.
        if (owner.mWebview != null) {
            owner.mWebview.loadUrl("javascript:window.invokeHyFunc('rightTextHandle');");
        }
    }
}
