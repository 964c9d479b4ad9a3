/*
 * A tab bar made of a row of equally wide tabs, built from two string arrays named in the layout
 * attributes. An optional indicator image beneath the row marks the selected tab. selectTab is the
 * single path for changing the selection, used by clicks and by the initial attribute. It marks
 * the buttons, then moves the indicator in one of two ways: an OBSmoothMovingRunnable that reports
 * positions back through the SmoothMovingCallback methods, or a layout request so that onMeasure
 * places it. selectedIndex, animate and indicatorParams are shared by these paths, and onMeasure
 * positions the indicator only while animate is false. A listener, when set, can refuse a
 * selection.
 */
package com.valtarix.moa.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.framework.OBSmoothMovingRunnable;
import com.valtarix.moa.R;

import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class BottomTabbar extends RelativeLayout implements View.OnClickListener,
        OBSmoothMovingRunnable.SmoothMovingCallback {
    // Holds the same buttons as tabs, since both lists are filled together.
    private ArrayList<RelativeLayout> allTabs;
    private boolean animate;
    private LinearLayout buttonContainer;
    private Handler handler;
    private ImageView indicator = null;
    private LayoutParams indicatorParams;
    private OnTabSelectListener listener;
    private int normalColor;
    private OBSmoothMovingRunnable runnable;
    private int selectedColor;
    private int selectedIndex;
    private ArrayList<RelativeLayout> tabs;

    public interface OnTabSelectListener {
        boolean onTabSelected(View view, int i);
    }

    public BottomTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.allTabs = new ArrayList();
        this.tabs = new ArrayList();
        // Starts at a value that no real tab index matches, so the first selectTab call is not
        // skipped as a repeat. Because it lies outside the valid range, no animation can start
        // from it.
        this.selectedIndex = 999999;
        this.handler = null;
        this.runnable = null;
        this.indicatorParams = null;
        this.listener = null;
        this.animate = true;
        this.buttonContainer = null;
        readAttributes(context, attrs);
        // The Handler is created only after readAttributes. The initial selection made there
        // passes animation false, so it does not reach the handler.
        this.handler = new Handler();
    }

    public BottomTabbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.allTabs = new ArrayList();
        this.tabs = new ArrayList();
        this.selectedIndex = 999999;
        this.handler = null;
        this.runnable = null;
        this.indicatorParams = null;
        this.listener = null;
        this.animate = true;
        this.buttonContainer = null;
        readAttributes(context, attrs);
        this.handler = new Handler();
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomTabbar);
        // The indicator is added before the tab row, so the row, added later, is drawn on top of
        // it.
        Drawable drawable = a.getDrawable(6);
        if (drawable != null) {
            this.indicator = new ImageView(context);
            this.indicatorParams = new LayoutParams(-2, -1);
            addView(this.indicator, this.indicatorParams);
            if (JarEnv.sOsVersionInt >= 16) {
                this.indicator.setBackground(drawable);
            } else {
                this.indicator.setBackgroundDrawable(drawable);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View moaTabbarView = inflater.inflate(R.layout.moa_tabbar, null);
        addView(moaTabbarView, new android.widget.LinearLayout.LayoutParams(-1, -1));
        this.buttonContainer = (LinearLayout) moaTabbarView.findViewById(R.id.moa_tabbar_btn);
        this.normalColor = a.getInteger(3, Color.parseColor("#858C93"));
        this.selectedColor = a.getInteger(4, Color.parseColor("#FFFFFF"));
        int normalTabsId2 = a.getResourceId(0, -1);
        int selectedTabsId2 = a.getResourceId(1, -1);
        // Tabs are built only when at least one of the two array attributes is set. An array whose
        // resource cannot be loaded counts as having zero entries.
        if (!(normalTabsId2 == -1 && selectedTabsId2 == -1)) {
            TypedArray normalTabs = null;
            TypedArray selectedTabs = null;
            int normalCount = 0;
            int selectedCount = 0;
            if (normalTabsId2 != -1) {
                try {
                    normalTabs = context.getResources().obtainTypedArray(normalTabsId2);
                    normalCount = normalTabs.length();
                } catch (Resources.NotFoundException e) {
                }
            }
            if (selectedTabsId2 != -1) {
                try {
                    selectedTabs = context.getResources().obtainTypedArray(selectedTabsId2);
                    selectedCount = selectedTabs.length();
                } catch (Resources.NotFoundException e2) {
                }
            }
            // The tab count is the length of the longer array. With 4 normal and 3 selected
            // strings there are 4 tabs, and the fourth tab's second label keeps its inflated text.
            int count = normalCount > selectedCount ? normalCount : selectedCount;
            for (int i = 0; i < count; i++) {
                RelativeLayout button = new RelativeLayout(context);
                button.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
                this.allTabs.add(button);
                View tabbar = inflater.inflate(R.layout.moa_tabbar_btn, null);
                TextView tvChn = (TextView) tabbar.findViewById(R.id.tv_chn);
                TextView tvEng = (TextView) tabbar.findViewById(R.id.tv_eng);
                ImageView smallRedDot = (ImageView) tabbar.findViewById(R.id.smallRedDot);
                if (normalTabs != null && i < normalCount) {
                    tvChn.setText(normalTabs.getString(i));
                }
                if (selectedTabs != null && i < selectedCount) {
                    tvEng.setText(selectedTabs.getString(i));
                }
                // The red dot is tagged so that it can be found by tag later.
                smallRedDot.setTag("point_view_tag");
                button.addView(tabbar, new android.widget.LinearLayout.LayoutParams(-1, -1));
                // onClick reads back the Integer index stored here as the tag.
                button.setTag(Integer.valueOf(i));
                button.setOnClickListener(this);
                this.tabs.add(button);
                // A width of 0 with weight 1 splits the container's width equally among the tabs.
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(0, -1);
                params.weight = 1.0f;
                this.buttonContainer.addView(button, params);
            }
            // The arrays are recycled only after the loop has read all their strings.
            if (normalTabs != null) {
                normalTabs.recycle();
            }
            if (selectedTabs != null) {
                selectedTabs.recycle();
            }
        }
        int initial = a.getInteger(7, 0);
        a.recycle();
        // The initial tab comes from the attribute, default 0. listener is still null at this
        // point, so no callback fires even though callListener is true.
        selectTab(initial, false, true);
    }

    public void selectTab(int index, boolean animation, boolean callListener) {
        // Re-selecting the current index does nothing. So does any index outside 0 to count-1,
        // which covers every index when there are no tabs.
        if (this.selectedIndex != index) {
            int count = this.tabs.size();
            if (index >= 0 && index < count) {
                for (int i = 0; i < count; i++) {
                    RelativeLayout button = (RelativeLayout) this.tabs.get(i);
                    if (index == i) {
                        button.setSelected(true);
                    } else {
                        button.setSelected(false);
                    }
                }
                // The previous index is kept so that the animation can start from it and a refusal
                // can return to it.
                int lastSelectedIndex = this.selectedIndex;
                this.selectedIndex = index;
                this.animate = animation;
                if (this.animate) {
                    animateIndicator(lastSelectedIndex, index);
                } else {
                    // Without animation, the layout pass lets onMeasure place the indicator at the
                    // new index.
                    requestLayout();
                }
                // a listener may veto the selection, which restores the previous tab
                if (callListener && this.listener != null && !this.listener.onTabSelected(this, index)) {
                    // The restoring call passes false for both flags, so it neither animates nor
                    // notifies the listener again.
                    selectTab(lastSelectedIndex, false, false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap always selects without animation and notifies the listener.
        selectTab(((Integer) v.getTag()).intValue(), false, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.tabs.size() != 0) {
            // width becomes one tab's width. With 1080 px and 4 tabs that is 270, so selecting tab
            // 2 gives a left margin of 540.
            width /= this.tabs.size();
        }
        // While an animation owns leftMargin, this pass only sizes the indicator and leaves its
        // position alone.
        if (!this.animate && this.indicatorParams != null) {
            this.indicatorParams.leftMargin = this.selectedIndex * width;
            this.indicatorParams.width = width;
            if (this.indicator != null) {
                this.indicator.setLayoutParams(this.indicatorParams);
            }
        }
        if (this.indicator != null) {
            // EXACTLY forces the indicator to one tab wide and the full height.
            this.indicator.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void animateIndicator(int fromIndex, int toIndex) {
        // A running animation is stopped first so that two runnables never move the indicator at
        // the same time.
        if (this.runnable != null) {
            this.runnable.stop();
            this.runnable = null;
        }
        int count = this.tabs.size();
        // Both ends must be real indices. The initial sentinel fails this check, so no animation
        // is created from it.
        if (fromIndex >= 0 && fromIndex < count && toIndex >= 0 && toIndex < count) {
            int width = getWidth();
            // Positions use the integer tab width. With 1000 px and 3 tabs, moving from tab 0 to
            // tab 2 runs from 0 to 666.
            this.runnable = new OBSmoothMovingRunnable(this.handler, (width / count) * fromIndex, (width / count) * toIndex, this);
            this.handler.post(this.runnable);
        }
    }

    @Override
    public void notifyUpdateMovingPosition(int position) {
        if (this.indicatorParams != null && this.indicator != null) {
            // Each step sets the left margin to the position the runnable reports.
            this.indicatorParams.leftMargin = position;
            this.indicator.setLayoutParams(this.indicatorParams);
            this.indicator.requestLayout();
        }
    }

    @Override
    public void notifyMovingComplete() {
        // Only the reference is cleared. animate stays true, so onMeasure keeps the margin where
        // the last step left it.
        this.runnable = null;
    }
}
