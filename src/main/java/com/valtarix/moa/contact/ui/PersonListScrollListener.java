/*
 * Scroll listener that pages the collected-persons list. While fewer persons are loaded than the
 * stored total and no load is running, it asks for the next page of 20 once the last visible row
 * is within two of the end; once everything is loaded it hides the loading layout.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class PersonListScrollListener extends RecyclerView.OnScrollListener
{
    final CollectedPersonsActivity activity;

    PersonListScrollListener(CollectedPersonsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (activity.persons.size() < activity.selectedIndex)
        {
            if (!activity.loading)
            {
                // Load the next page once the list is scrolled close to its end
                int lastIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // E.g. with 20 rows loaded, a last visible index of 18 or 19 starts the load; the
                // layout manager must be a LinearLayoutManager for the cast above.
                if (lastIndex >= activity.persons.size() - 2)
                {
                    activity.loadPersons(activity.page, 20);
                }
            }
        }
        else
        {
            activity.loadingLayout.setVisibility(View.GONE);
        }
    }
}
