/*
 * Records the reason picked from the report list. It enables the submit button with white text,
 * stores the chosen text and passes the selection to the adapter so it can mark that item.
 */
package com.valtarix.moa.im.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class InformTypeItemClickListener implements AdapterView.OnItemClickListener {

     final InfromActivity activity;

     InformTypeItemClickListener(InfromActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          activity.submitButton.setTextColor(Color.parseColor("#ffffff"));
          activity.submitButton.setEnabled(true);
          // The position indexes informContents directly, so the list rows must match that list
          // one to one.
          activity.selectedContent = (String) activity.informContents.get(position);
          activity.contentAdapter.updateSelection(activity.informContents, activity.selectedContent);
     }
}
