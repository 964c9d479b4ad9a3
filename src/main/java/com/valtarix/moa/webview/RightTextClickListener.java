package com.valtarix.moa.webview;

import android.view.View;

class RightTextClickListener implements View.OnClickListener {
    final CustomBrowserActivity$16 owner;
    RightTextClickListener(CustomBrowserActivity$16 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.this$0.mWebview != null) {
            owner.this$0.mWebview.loadUrl("javascript:window.invokeHyFunc('rightTextHandle');");
        }
    }
}
