/*
 * Builds a dialog anchored to the bottom of the window that lists tappable rows above a cancel
 * button. The constructor calls build, which inflates the layout, creates the Dialog and sizes its
 * window. addItems then fills the row container, and show displays the dialog. Clicks on the root
 * view, the cancel button and each row go to listener objects that are handed this instance. The
 * row listeners also receive the caller's listener and the item. The setters act on the dialog and
 * cancel button that build created, and they return this for chaining.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.moa.R;

import java.util.List;

public class BottomSheetDialog {
    Dialog dialog;
    private TextView btnCancel;
    private Context context;
    private Display display;
    private List<SheetItem> items;
    private LinearLayout ll;
    private ScrollView scrollView;

    /**
     * Each constant carries a hex color string. setName changes it on the shared enum constant, so
     * every user of that constant sees the new value.
     */
    public static enum SheetItemColor {
        Blue("#037BFF"),
        Red("#FD4A2E");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class SheetItem<T> {
        public String subText;
        public String text;
        int textColor;

        public SheetItem(String text, String subText, int textColor) {
            this.text = text;
            this.subText = subText;
            this.textColor = textColor;
        }

        /**
         * This constructor leaves subText null.
         */
        public SheetItem(String text, int textColor) {
            this.text = text;
            this.textColor = textColor;
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface ItemClickListener {
        void onItemClick(int i);
    }

    public BottomSheetDialog(Context context) {
        this.context = context;
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        build();
    }

    /**
     * Calling build again replaces the dialog and all of its views, so rows added to the earlier
     * views are not shown.
     */
    public BottomSheetDialog build() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.bottom_sheet_dialog_layout, null);
        // The minimum width comes from the display width, so the sheet spans the screen
        // horizontally.
        view.setMinimumWidth(this.display.getWidth());
        view.setOnClickListener(new BottomSheetCancelListener(this));
        this.scrollView = (ScrollView) view.findViewById(R.id.bottom_sheet_dialog_scrollview);
        this.ll = (LinearLayout) view.findViewById(R.id.bottom_sheet_dialog_ll);
        this.btnCancel = (TextView) view.findViewById(R.id.bottom_sheet_dialog_cancel);
        this.btnCancel.setOnClickListener(new BottomSheetDismissListener(this));
        this.dialog = new Dialog(this.context, R.style.bottomSheetDialogStyle);
        this.dialog.setContentView(view);
        Window dialogWindow = this.dialog.getWindow();
        dialogWindow.setGravity(80);
        dialogWindow.setWindowAnimations(R.style.bottomSheetDialogAnimation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // The window gets the full screen width from JarEnv and half the screen height. For
        // example, a screen 1920 px high gives a window 960 px high.
        int width = (int) JarEnv.sScreenWidth;
        lp.height = ((int) JarEnv.sScreenHeight) / 2;
        lp.width = width;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public BottomSheetDialog setCancelable(boolean cancel) {
        this.dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Replaces the listener that build put on the cancel button, rather than adding a second one.
     */
    public BottomSheetDialog setCancelListener(CancelListener cancelListener) {
        if (this.btnCancel != null) {
            this.btnCancel.setOnClickListener(new BottomSheetActionListener(this, cancelListener));
        }
        return this;
    }

    public BottomSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * A null or empty list is stored but adds no rows. Rows are appended to the container, so a
     * second call adds more rows after the existing ones while the stored list is replaced.
     */
    public void addItems(List<SheetItem> itemKinds, ItemClickListener itemClickListener) {
        this.items = itemKinds;
        if (itemKinds != null && itemKinds.size() > 0) {
            int i;
            View view;
            TextView tvTitle;
            View divider;
            int size = itemKinds.size();
            // i is 1-based, so i == 1 is the first row and i == size is the last.
            for (i = 1; i <= size; i++) {
                SheetItem item = (SheetItem) itemKinds.get(i - 1);
                String itemName = item.text;
                view = LayoutInflater.from(this.context).inflate(R.layout.bottom_sheet_dialog_item, null, false);
                tvTitle = (TextView) view.findViewById(R.id.bottom_sheet_dialog_item);
                divider = view.findViewById(R.id.bottom_sheet_dialog_divider);
                // The background follows the row's position. A lone row gets the single style and
                // no divider. Otherwise the first row gets the top style and rows in between get
                // the middle style, both with a divider. The last row gets the bottom style
                // without one. Three items give top, middle, bottom.
                if (size == 1) {
                    view.setBackgroundResource(R.drawable.bottom_sheetdialog_single_selector);
                    divider.setVisibility(View.GONE);
                } else if (i == 1) {
                    view.setBackgroundResource(R.drawable.bottom_sheetdialog_top_selector);
                    divider.setVisibility(View.VISIBLE);
                } else if (i < size) {
                    view.setBackgroundResource(R.drawable.bottom_sheetdialog_middle_selector);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    view.setBackgroundResource(R.drawable.bottom_sheetdialog_bottom_selector);
                    divider.setVisibility(View.GONE);
                }
                tvTitle.setText(itemName);
                // Each row's listener receives this dialog, the caller's listener and that row's
                // item.
                view.setOnClickListener(new BottomSheetItemClickListener(this, itemClickListener, item));
                this.ll.addView(view);
            }
        }
    }

    public void show() {
        this.dialog.show();
    }
}
