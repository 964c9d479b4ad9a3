/*
 * A centered progress Dialog built from a fixed layout through createDialog, with an integer
 * switch that controls whether the back key can cancel it.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.valtarix.moa.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Mode 0 makes the dialog cancelable, mode 1 makes it not cancelable, and any other value
     * leaves the current setting unchanged.
     */
    public void setCancelableMode(int mode){
        if (mode == 0) {
            this.setCancelable(true);
        } else if (mode == 1) {
            this.setCancelable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress_dialog_layout, null));
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;    //居中显示
        // Touches outside do not close it; back-press behaviour is set separately through
        // setCancelableMode.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
