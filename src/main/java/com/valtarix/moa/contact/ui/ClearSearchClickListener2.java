/*
 * Click handler that empties the search activity's text field; setText also fires any text watcher
 * attached to that field.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

class ClearSearchClickListener2 implements View.OnClickListener
{
    final ContactSearchActivity activity;

    ClearSearchClickListener2(ContactSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.searchEdit.setText("");
    }
}
