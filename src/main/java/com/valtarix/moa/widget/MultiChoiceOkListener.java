/*
 * On OK, collects the items whose selected flag is set, in list order, and passes them to the
 * dialog's listener. If the listener or the list is null, nothing is reported, but the dialog is
 * dismissed either way.
 */
package com.valtarix.moa.widget;

import android.view.View;

import java.util.ArrayList;

class MultiChoiceOkListener implements View.OnClickListener {
    final MultiChoiceDialog owner;

    MultiChoiceOkListener(MultiChoiceDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null && owner.items != null) {
            ArrayList<MultiChoiceDialog.ChoiceItem> selectedItems = new ArrayList<MultiChoiceDialog.ChoiceItem>();
            for (int i = 0; i < owner.items.size(); i++)
                if (((MultiChoiceDialog.ChoiceItem) owner.items.get(i)).selected)
                    selectedItems.add(owner.items.get(i));

            owner.listener.onConfirm(selectedItems);
        }
        owner.dialog.dismiss();
    }
}
