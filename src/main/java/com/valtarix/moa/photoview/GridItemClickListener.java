/*
 * Toggles a picture's selection when its grid cell is clicked and refuses new selections once the
 * activity's limit is reached. On a toggle it updates, in this order, the cell's view state, the
 * data item's flag, the mask background and the activity's title.
 */
package com.valtarix.moa.photoview;

import android.view.View;
import android.widget.Toast;

import com.valtarix.moa.R;

class GridItemClickListener implements View.OnClickListener {
    final PictureSelectorActivity.PicSelectorHelper owner;
    final PictureSelectorActivity.PicItem item;
    final PictureSelectorActivity.PicSelectorHelper.PicGridCell holder;

    GridItemClickListener(PictureSelectorActivity.PicSelectorHelper owner, PictureSelectorActivity.PicSelectorHelper.PicGridCell holder, PictureSelectorActivity.PicItem item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Only selecting is blocked at the limit; deselecting always goes through. Example: with
        // limit 9 and 9 selected, an unselected cell shows the toast and a selected one is toggled
        // off.
        if (!holder.item.isSelected() && owner.activity.getSelectedCount() == owner.activity.limit) {
            Toast.makeText(owner.activity.getApplicationContext(), "您最多只能选择" + owner.activity.limit + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            holder.item.setSelected(!holder.item.isSelected());
            // The item's flag is copied from the view's state, so the two agree after each click.
            item.selected = holder.item.isSelected();
            if (item.selected) {
                holder.maskView.setBackgroundColor(owner.activity.getResources().getColor(R.color.rc_picsel_grid_mask_pressed));
            } else {
                holder.maskView.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.rc_sp_grid_mask));
            }
            owner.activity.refreshTitle();
        }
    }
}
