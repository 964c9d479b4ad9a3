/*
 * Click handler for a collected-persons row that opens PersonInfoActivity with the uid of the
 * person at the stored position; the position is fixed when the handler is created, so it assumes
 * the list has not shifted since.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.view.View;

class PersonInfoClickListener implements View.OnClickListener
{
    final CollectedPersonsActivity.PersonAdapter adapter;
    final int position;

    PersonInfoClickListener(CollectedPersonsActivity.PersonAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(adapter.activity, PersonInfoActivity.class);
        intent.putExtra("param_intent_person_id", adapter.activity.persons.get(position).mUid);
        adapter.activity.startActivity(intent);
    }
}
