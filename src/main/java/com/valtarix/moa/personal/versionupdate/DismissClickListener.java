/*
 * Closes the prompt when its background layout is tapped. For a forced update (mustUpdate of 1)
 * the tap does nothing, so the user must choose to update.
 */
package com.valtarix.moa.personal.versionupdate;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final CUpdateInfoActivity activity;

    DismissClickListener(CUpdateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.mustUpdate != 1) {
            activity.finish();
        }
    }
}
