/*
 * Responds to a tap on a row of the industry list: it enables and brightens the save button,
 * records the tapped industry and redraws the list so the check mark follows the selection.
 */
package com.valtarix.moa.personal.registcompany;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class IndustryItemClickListener implements AdapterView.OnItemClickListener{

    final SelectIndustryFragment fragment;

    IndustryItemClickListener(SelectIndustryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        fragment.saveButton.setTextColor(Color.parseColor("#ffffff"));
        fragment.saveButton.setEnabled(true);
        // Subtracting 1 skips the non-selectable hint header at position 0 that
        // SelectIndustryFragment adds, so position 1 maps to industries index 0.
        fragment.selectedIndustry = fragment.industries.get(position - 1);
        fragment.industryAdapter.setData(fragment.industries, fragment.selectedIndustry);
    }
}
