/*
 * Closes the about screen by finishing its activity when the attached view is tapped.
 */
package com.valtarix.moa.personal.settings;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    CloseClickListener (AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
