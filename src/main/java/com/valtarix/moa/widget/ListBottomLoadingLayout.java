/*
 * Footer for a list that shows a loading message, an error message asking for a tap to retry, or
 * nothing. The inflated layout supplies the text and the container, both looked up once at
 * construction, and the show and hide calls only toggle the container's visibility and set the
 * text.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.moa.R;

/**
 * 列表底部正在加载的布局
 */
public class ListBottomLoadingLayout extends RelativeLayout {

    private TextView loadingText;
    private RelativeLayout loadingContainer;
    public ListBottomLoadingLayout(Context context) {
        super(context);
        initView(context);

    }

    public ListBottomLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListBottomLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this layout itself, so the two ids looked up below must exist in that
        // layout resource.
        View.inflate(context, R.layout.common_list_loading_layout, this);
        loadingText = (TextView) findViewById(R.id.tv_common_list_loading_text);
        loadingContainer = (RelativeLayout) findViewById(R.id.rl_common_list_loading_container);
    }

    /**
     * 正在加载
     */
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingText.setText("正在加载...");
    }

    /**
     * 隐藏加载
     */
    public void hideLoading() {
        // GONE also gives up the footer's space in the list.
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * 加载失败
     */
    public void showError() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingText.setText("加载失败，点击重试");
    }
}
