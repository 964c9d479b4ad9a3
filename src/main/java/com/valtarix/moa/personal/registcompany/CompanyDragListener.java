/*
 * Passes each drag-and-drop move reported by the company list view to the activity, which reorders
 * its data and redraws.
 */
package com.valtarix.moa.personal.registcompany;

import com.valtarix.moa.widget.dslv.DragSortListView;

class CompanyDragListener implements DragSortListView.OnItemMoveListener {
    final CompanyListActivity activity;

    CompanyDragListener(CompanyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemMove(int startPosition, int endPosition) {
        activity.onItemMoved(startPosition, endPosition);
    }
}
