/*
 * Click handler for a search result that opens PersonInfoActivity with the uid of the result at
 * the stored position, read from the persons list that the text watcher refills on each edit.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.view.View;

class SearchPersonInfoClickListener implements View.OnClickListener
{
    final ContactSearchActivity.SearchResultAdapter adapter;
    final int position;

    SearchPersonInfoClickListener(ContactSearchActivity.SearchResultAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(adapter.activity, PersonInfoActivity.class);
        intent.putExtra("param_intent_person_id", adapter.activity.persons.get(position).mUid);
        adapter.activity.startActivity(intent);
    }
}
