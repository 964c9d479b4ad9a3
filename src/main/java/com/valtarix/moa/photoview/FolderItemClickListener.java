/*
 * Switches the selector to the tapped folder. It updates activity.folder and the title, closes the
 * popup, and refreshes both the picture grid and folder list adapters so they redraw for the new
 * folder.
 */
package com.valtarix.moa.photoview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valtarix.moa.R;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final PictureSelectorActivity activity;

    FolderItemClickListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 maps to the empty string, which elsewhere selects allItems; row n maps to
        // folderNames[n - 1], so row 3 picks the third name.
        String folder = position == 0 ? "" : activity.folderNames.get(position - 1);
        // Picking the current folder again only closes the popup and skips the refresh.
        if (folder.equals(activity.folder)) {
            activity.folderPopup.setVisibility(View.GONE);
            return;
        }
        activity.folder = folder;
        TextView name = (TextView) view.findViewById(R.id.name);
        activity.folderTitle.setTitle(name.getText().toString());
        activity.folderPopup.setVisibility(View.GONE);
        PictureSelectorActivity.PicGridAdapter adapter = (PictureSelectorActivity.PicGridAdapter) activity.picGrid.getAdapter();
        adapter.notifyDataSetChanged();
        PictureSelectorActivity.PicSelectorHelper folderAdapter = (PictureSelectorActivity.PicSelectorHelper) activity.folderList.getAdapter();
        folderAdapter.notifyDataSetChanged();
    }
}
