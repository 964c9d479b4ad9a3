/*
 * Opens SelectContactActivity from the friend detail screen, with the current user and the friend
 * already marked as selected. It also passes fixed display-type and result-type values.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.SelectContactActivity;

import java.util.ArrayList;

class SelectContactClickListener implements View.OnClickListener {
    final FriendDetailActivity activity;

    SelectContactClickListener(FriendDetailActivity friendDetailActivity) {
        this.activity = friendDetailActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, SelectContactActivity.class);
        // Both ids go into the pre-selected list, so the picker opens with them already chosen.
        ArrayList<String> selectedPersonIdList = new ArrayList<>();
        selectedPersonIdList.add(AccountInfoManager.INSTANCE.getUserID());
        selectedPersonIdList.add(this.activity.friendId);
        intent.putStringArrayListExtra("param_intent_has_selected_ids", selectedPersonIdList);
        intent.putExtra("param_intent_select_contact_display_type", 4);
        intent.putExtra("param_intent_result_type", 0);
        // It uses startActivity rather than startActivityForResult, so no result comes back to
        // this screen.
        this.activity.startActivity(intent);
    }
}
