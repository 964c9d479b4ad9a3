/*
 * Click handler whose onClick is empty, so clicks on the view it is set on do nothing.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

class SearchNoOpClickListener implements View.OnClickListener
{
    final ContactSearchActivity.SearchResultAdapter adapter;

    SearchNoOpClickListener(ContactSearchActivity.SearchResultAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {

    }
}
