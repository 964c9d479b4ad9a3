/*
 * Frame layout that shows one view per MessageProvider class at a time and caches up to three of
 * them. showView hides the current view, then either reuses the cached view for the provider's
 * class and bumps its use count, or evicts the least used cached view and asks the provider to
 * create a new one. The setGravity methods change only the current view's layout params.
 */
package com.valtarix.moa.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.valtarix.moa.im.ui.provider.MessageProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ProviderContainerView extends FrameLayout {

    /**
     * Child count at which adding a new provider view first evicts one cached view.
     */
    int maxChildCount = 3;
    Map<Class<? extends MessageProvider>, AtomicInteger> viewUsageCounts;
    Map<Class<? extends MessageProvider>, View> viewsByProvider;
    View currentView;

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The maps are built only at runtime, not in the layout editor preview.
        if(! isInEditMode()) {
            initMaps(attrs);
        }
    }


    private void initMaps(AttributeSet attrs) {
        this.viewUsageCounts = new HashMap<>();
        this.viewsByProvider = new HashMap<>();
    }


    public <T extends MessageProvider> View showView(T provider) {
        View view = null;

        if (currentView != null)
            currentView.setVisibility(View.GONE);

        // The cache is keyed by the provider's concrete class, so two providers of the same class
        // share one view.
        if (viewsByProvider.containsKey(provider.getClass())) {
            view = viewsByProvider.get(provider.getClass());
            currentView = view;
            // A reused view counts one more use; a freshly created view starts at 0.
            viewUsageCounts.get(provider.getClass()).incrementAndGet();
        }

        if (view != null) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(VISIBLE);

        } else {
            evictLeastUsedView();
            view = provider.createView(getContext(), this);
            // A provider may return null, in which case nothing is cached and currentView becomes
            // null.
            if (view != null) {
                super.addView(view);
                viewsByProvider.put(provider.getClass(), view);
                viewUsageCounts.put(provider.getClass(), new AtomicInteger());
            }
            currentView = view;
        }
        return view;
    }


    public void setGravityLeft() {
        if (currentView != null) {
            LayoutParams layoutParams = (LayoutParams) currentView.getLayoutParams();
            // Only the params object is changed and no requestLayout is called here, so the new
            // gravity applies at the next layout pass.
            layoutParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        }
    }


    public void setGravityRight() {
        if (currentView != null) {
            LayoutParams layoutParams = (LayoutParams) currentView.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        }
    }


    public void setGravityCenter() {
        if (currentView != null) {
            LayoutParams layoutParams = (LayoutParams) currentView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
        }
    }


    // Drops the least used cached view once the container holds the maximum number of children.
    private void evictLeastUsedView() {
        // Eviction is skipped while currentView is null, for example on the first call or after a
        // provider returned null.
        if (currentView != null) {
            if (getChildCount() >= maxChildCount) {
                Map.Entry<Class<? extends MessageProvider>, AtomicInteger> toDelete = null;
                for (Map.Entry<Class<? extends MessageProvider>, AtomicInteger> usage : viewUsageCounts.entrySet()) {
                    if (toDelete == null) {
                        toDelete = usage;
                    }
                    // On a tie the earlier entry in HashMap iteration order is kept, and that
                    // order is not insertion order.
                    if (toDelete.getValue().get() > usage.getValue().get()) {
                        toDelete = usage;
                    }
                }
                viewUsageCounts.remove(toDelete.getKey());
                // The evicted view may be the one just hidden; it is removed from both maps and
                // from the layout.
                removeView(viewsByProvider.remove(toDelete.getKey()));
            }
        }
    }
}
