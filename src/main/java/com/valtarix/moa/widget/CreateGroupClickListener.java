/*
 * Handles the group-creation row of AddPopupWindow. It opens SelectContactActivity with the
 * current user's ID passed as already selected and a result type of 0. It then closes the popup
 * and logs a navigation_creategroup event.
 */
package com.valtarix.moa.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.diagnostics.StatisticsManager;

import java.util.ArrayList;

class CreateGroupClickListener implements View.OnClickListener {
    final AddPopupWindow popup;
    final Activity activity;

    CreateGroupClickListener(AddPopupWindow popupWindow, Activity activity) {
        popup = popupWindow;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SelectContactActivity.class);
        // Starting the contact picker with the current user's ID means that user is counted among
        // the selected contacts.
        ArrayList<String> selectedIds = new ArrayList<String>();
        selectedIds.add(AccountInfoManager.INSTANCE.getUserID());
        intent.putStringArrayListExtra("param_intent_has_selected_ids",
                selectedIds);
        intent.putExtra("param_intent_result_type", 0);
        activity.startActivity(intent);
        popup.dismiss();
        StatisticsManager.getInstance().logEvent("navigation_creategroup");
    }
}
