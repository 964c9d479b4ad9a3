/*
 * Click handler that asks for the next page of 20 collected groups, but only when the stored total
 * exceeds the number of groups loaded and no load is in progress.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener
{
    final CollectedGroupCallback callback;

    LoadMoreClickListener(CollectedGroupCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onClick(View v)
    {
        if (callback.activity.selectedIndex > callback.activity.groups.size()
                && !callback.activity.loading)
        {
            callback.activity.loadGroups(callback.activity.page, 20);
        }
    }
}
