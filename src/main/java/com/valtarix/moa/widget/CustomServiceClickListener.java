/*
 * Handles the customer-service row of AddPopupWindow. It starts CustomServiceActivity with the
 * boolean extra bundle_goto_im_customservice set to true, dismisses the popup and logs a
 * customer_service event.
 */
package com.valtarix.moa.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.personal.settings.CustomServiceActivity;

class CustomServiceClickListener implements View.OnClickListener {
    final AddPopupWindow popup;
    final Activity activity;

    CustomServiceClickListener(AddPopupWindow popupWindow,
            Activity activity) {
        popup = popupWindow;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, CustomServiceActivity.class);
        intent.putExtra("bundle_goto_im_customservice", true);
        activity.startActivity(intent);
        popup.dismiss();
        StatisticsManager.getInstance().logEvent("customer_service");
    }
}
