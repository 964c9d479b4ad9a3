/*
 * Inflates a layout once and shows it centred in a RelativeLayout given at show time, such as a
 * placeholder for an empty list. Subclasses can override the load hook, which runs once after
 * inflation, and the prepare hook, which runs before each show. show and dismiss track the current
 * container so the view is attached to at most one.
 */
package com.valtarix.android.foundation.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Tips在APP中比较常见，如列表为空的提示效果，可以使用该类实现。<br>
 *
 */
public class OBTips {
    private View mTipsView = null;
    private boolean mIsShowing = false;
    private RelativeLayout mTipsContainer = null;

    public OBTips(Context context, int resId) {
        super();
        assert (context != null && resId > 0);
        // Inflated without a parent so it can be added to any container later.
        mTipsView = LayoutInflater.from(context).inflate(resId, null);
        assert (mTipsView != null);
        onLoadTipsView(mTipsView);
    }

    public void onLoadTipsView(View tipsView) {

    }

    public void onPrepareShowTips(View tipsView) {

    }

    public boolean show(RelativeLayout tipsContainer) {
        // Refuses a null container, or a second show while already attached, by returning false.
        if (tipsContainer != null && !mIsShowing) {
            mTipsContainer = tipsContainer;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            onPrepareShowTips(mTipsView);
            mTipsContainer.addView(mTipsView, layoutParams);
            mIsShowing = true;
        } else {
            return false;
        }
        return true;
    }

    public void dismiss() {
        if (mTipsContainer != null) {
            mTipsContainer.removeView(mTipsView);
            mTipsContainer = null;
            mIsShowing = false;
        }
    }

    public boolean isShowing(){
        return mIsShowing;
    }

    public void recycle() {
        // Only releases the view; call dismiss first if it is still attached.
        mTipsView = null;
    }

}
