/*
 * Responds to a tap on a row of the area list: it enables and brightens the save button, records
 * the tapped area as the fragment's selection, and redraws the list so the check mark moves to
 * that row.
 */
package com.valtarix.moa.personal.registcompany;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class AreaItemClickListener implements AdapterView.OnItemClickListener{

    final SelectAreaFragment fragment;

    AreaItemClickListener(SelectAreaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        fragment.saveButton.setTextColor(Color.parseColor("#ffffff"));
        fragment.saveButton.setEnabled(true);
        // Position 0 is the non-selectable hint header that SelectAreaFragment adds to the list,
        // so subtracting 1 turns the tapped position into an index into areas; for example, the
        // first real row is position 1, which maps to index 0.
        fragment.selectedArea = fragment.areas.get(position - 1);
        fragment.areaAdapter.setData(fragment.areas, fragment.selectedArea);
    }
}
