/*
 * Click handler for the collected-persons error view that reloads the current page of 20, only
 * while the stored total exceeds the persons loaded and no load is running.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener
{
    final CollectedPersonsCallback callback;

    RetryClickListener2(CollectedPersonsCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onClick(View v)
    {
        if (callback.activity.selectedIndex > callback.activity.persons.size()
                && !callback.activity.loading)
        {
            callback.activity.loadPersons(callback.activity.page, 20);
        }
    }
}
