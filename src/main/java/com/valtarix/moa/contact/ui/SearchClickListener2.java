/*
 * Click handler that opens ContactSearchActivity over the sorted user list, passing the activity's
 * persons list as an extra together with search type 3 and the call-message flag set to false.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.view.View;

class SearchClickListener2 implements View.OnClickListener
{
    final SortedUserListActivity activity;

    SearchClickListener2(SortedUserListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, ContactSearchActivity.class);
        intent.putExtra("param_intent_person_list", activity.persons);
        intent.putExtra("param_intent_search_need_call_msg", false);
        intent.putExtra("param_intent_search_type", 3);
        activity.startActivity(intent);
    }
}
