/*
 * Shows a bottom-anchored wheel picker over a list of ChoiceItem labels and reports the picked
 * item through ItemSelectCallback. The constructor stores its arguments, reads the default display
 * and builds the whole Dialog at once, so show() can be called right after construction.
 * ChoiceCancelListener and ChoiceConfirmListener handle the cancel and OK taps by reading the
 * package-private dialog, wheelView, items and callback fields. The wheel gets its rows from the
 * inner adapter, which reads the same items list.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.widget.wheelview.WheelView;
import com.valtarix.moa.widget.wheelview.adapter.WheelAdapter;

import java.util.ArrayList;

public class ChoiceDialog {

    private Context context;

    Dialog dialog;
    WheelView wheelView;

    /**
     * Shared by the adapter and the confirm listener; it may be null, which the adapter treats as
     * zero rows.
     */
    ArrayList<ChoiceItem> items;
    ItemSelectCallback callback;
    private Display display;
    private int initialPosition;

    public ChoiceDialog(Context context, ItemSelectCallback callback, ArrayList<ChoiceItem> items, int initPosition) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.initialPosition = initPosition;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        buildDialog();
    }

    private ChoiceDialog buildDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.choice_dialog_layout, null);
        // Sets the content's minimum width to the full display width so the sheet spans the
        // screen.
        view.setMinimumWidth(display.getWidth());

        TextView cancelView = (TextView) view.findViewById(R.id.tv_choice_dialog_cancel);
        cancelView.setOnClickListener(new ChoiceCancelListener(this));

        TextView okView = (TextView) view.findViewById(R.id.tv_choice_dialog_ok);
        okView.setOnClickListener(new ChoiceConfirmListener(this));

        wheelView = (WheelView) view.findViewById(R.id.wheel_choice_dialog);
        wheelView.setCyclic(false);
        wheelView.setDrawShadows(true);
        wheelView.setAdapter(new ChoiceWheelAdapter());
        wheelView.setVisibleItems(5);

        // Only positive positions are applied; zero or negative values leave the wheel's current
        // item as it is.
        if (initialPosition > 0)  {
            wheelView.setCurrentItem(initialPosition);
        }

        dialog = new Dialog(context, R.style.bottomSheetDialogStyle);
        dialog.setContentView(view);
        // A back press and a touch outside both close the dialog without calling the callback.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomSheetDialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // The window takes the stored screen width and half the stored screen height; for example,
        // a stored height of 1920 gives a sheet height of 1920/2 = 960.
        int height = (int) JarEnv.sScreenHeight;
        int width = (int) JarEnv.sScreenWidth;
        lp.height = height/2;
        lp.width = width;
        window.setAttributes(lp);

        return this;
    }

    public void show() {
        dialog.show();
    }

    class ChoiceWheelAdapter implements WheelAdapter {

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of failing.
            return items != null ? items.size() : 0;
        }

        /**
         * Observers are not stored, so this adapter does not push later changes to items to the
         * wheel.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public View getItemView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row view when one is passed in and inflates a new row only when
            // none is given.
            if (view == null)
                view = LayoutInflater.from(context)
                        .inflate(R.layout.item_single_choice_dialog, viewGroup, false);
            TextView textTV = (TextView) view.findViewById(R.id.tv_single_choice_text);
            textTV.setText(items.get(i).label);
            return view;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public View getEmptyItemView(View view, ViewGroup viewGroup) {
            return null;
        }
    }

    public interface ItemSelectCallback {
        public void onItemSelected(ChoiceItem item);
    }

    public static class ChoiceItem {
        public String label;
        public String value;
    }


}
