package com.valtarix.moa.widget;

import android.view.View;

class ChoiceConfirmListener implements View.OnClickListener {
    final ChoiceDialog owner;

    ChoiceConfirmListener(ChoiceDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        // With no callback or no items the selection is dropped, but the dialog still closes.
        if (owner.callback != null && owner.items != null && !owner.items.isEmpty()) {
            owner.callback.onItemSelected(owner.items.get(owner.wheelView.getCurrentItem()));
        }
        owner.dialog.dismiss();
    }
}
