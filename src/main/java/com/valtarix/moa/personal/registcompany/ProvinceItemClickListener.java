/*
 * Moves from the province step to the area step. A tap on a province row records that province,
 * loads its areas into the area adapter, hides the province list, and shows the area list and the
 * save button.
 */
package com.valtarix.moa.personal.registcompany;

import android.view.View;
import android.widget.AdapterView;

class ProvinceItemClickListener implements AdapterView.OnItemClickListener{
    final SelectAreaFragment fragment;

    ProvinceItemClickListener(SelectAreaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Subtracting 1 skips the hint header at position 0.
        fragment.selectedProvince = fragment.provinces.get(position - 1);
        fragment.areas = fragment.provinces.get(position - 1).mAreaList;
        // The area chosen earlier is passed along, so its check mark shows if that area is in the
        // province just tapped.
        fragment.areaAdapter.setData(fragment.areas, fragment.selectedArea);
        fragment.provinceList.setVisibility(View.GONE);
        fragment.saveButton.setVisibility(View.VISIBLE);
        fragment.areaList.setVisibility(View.VISIBLE);
    }
}
