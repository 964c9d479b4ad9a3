/*
 * Declares a RelativeLayout subclass with fields for an icon, a progress bar, a listener and a
 * refreshing flag; its constructor only passes context and attributes to the superclass.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class RefreshButton extends RelativeLayout {

    public interface RefreshListener {
    }

    private ImageView icon = null;
    private ProgressBar progressBar = null;

    private RefreshListener listener = null;

    private boolean refreshing = false;

    public RefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


}
