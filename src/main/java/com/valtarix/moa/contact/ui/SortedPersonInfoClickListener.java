/*
 * Click handler for a sorted-list row that opens PersonInfoActivity with that person's uid;
 * listItems mixes header strings and Person objects, so the position must point at a Person row or
 * the cast fails.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.data.Person;

class SortedPersonInfoClickListener implements View.OnClickListener
{
    final SortedUserListActivity.SortedUserAdapter adapter;
    final int position;

    SortedPersonInfoClickListener(SortedUserListActivity.SortedUserAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(adapter.activity, PersonInfoActivity.class);
        intent.putExtra("param_intent_person_id", ((Person)adapter.activity.listItems.get(position)).mUid);
        adapter.activity.startActivity(intent);
    }
}
