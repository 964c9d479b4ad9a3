/*
 * Four-page introduction screen. A ViewPager shows a background and a title/text card per page,
 * and a row of small node images below marks the current page. showPage is the single place that
 * syncs the pager, the nodes and the finish button; page swipes reach it through
 * GuidePageChangeListener. The finish button appears only on the last page and hands off to
 * FinishClickListener.
 */
package com.valtarix.moa.appguide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;

public class GuideActivity extends BaseActivity {


    private String[] titles;  //标题
    private String[] contents; //内容

    private ViewPager viewPager;
    private LinearLayout nodeContainer;
    private Button finishButton;


    private int[] bgResIds;
    /**
     * Written by GuidePageChangeListener before it calls showPage.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // bindViews must come first because initData uses viewPager and nodeContainer, and
        // listeners are attached only after showPage(0) has set the starting state.
        bindViews();
        initData();
        bindListeners();
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    @Override
    protected boolean needTransparentBg() {
        return false;
    }

    @Override
    protected boolean needImmersivetatusBar() {
        return false;
    }

    private void bindViews() {

        viewPager = (ViewPager) findViewById(R.id.pager_guide);
        nodeContainer = (LinearLayout) findViewById(R.id.ll_node);
        finishButton = (Button) findViewById(R.id.btn_finish);
    }

    private void initData() {

        // The adapter takes its page count from bgResIds, so contents and titles need at least as
        // many entries or instantiateItem will index past their end.
        contents = new String[]{"无论何时何地，工作一个也不落下。\n手机从此比电脑更重要。", "拿出手机，想联系谁就联系谁。\n通讯录从来不应该存在电脑中。", "有了工作IM\n我的朋友圈又活跃了起来。", "没有私人工作助理\n想要一个吗？"};
        titles = new String[]{"移动办公", "企业通讯录", "工作沟通",
                "任务通知"};
        bgResIds = new int[]{R.drawable.guide_bg_1, R.drawable.guide_bg_2, R.drawable.guide_bg_3, R.drawable.guide_bg_4};
        viewPager.setAdapter(new GuidePagerAdapter());

        // Adds one node per page. Every node starts disabled, and only the enabled one stands for
        // the current page.
        for (int i = 0; i < bgResIds.length; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    dpToPx(21), dpToPx(3));
            layoutParams.setMargins(dpToPx(8), 0, dpToPx(8), 0);
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setLayoutParams(layoutParams);

            imageView.setImageResource(R.drawable.backlog_guide_node);
            imageView.setEnabled(false);

            nodeContainer.addView(imageView);
        }
        // showPage(0) below does this again, so the first node is marked however the loop ends.
        nodeContainer.getChildAt(0).setEnabled(true);

        showPage(0);
    }


    /**
     * Rounds to the nearest pixel; for example 21 dp at density 1.5 gives 31.5 + 0.5 = 32 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    final void showPage(int index) {
        viewPager.setCurrentItem(index);
        // With four backgrounds, only index 3 shows the finish button.
        if (index == bgResIds.length - 1) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.GONE);
        }

        // All nodes are cleared first, so an out-of-range index leaves none selected instead of
        // two.
        for (int i = 0; i < nodeContainer.getChildCount(); i++) {
            nodeContainer.getChildAt(i).setEnabled(false);
        }
        if (index > -1 && index < nodeContainer.getChildCount()) {
            nodeContainer.getChildAt(index).setEnabled(true);
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bgResIds != null ? bgResIds.length : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is two sibling views in the container: a full-size background image, and
            // the inflated card added on top of it.
            ImageView bg = new ImageView(container.getContext());
            container.addView(bg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bg.setBackgroundResource(bgResIds[position]);

            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.item_guide, null);

            ImageView iv_guide = (ImageView) convertView.findViewById(R.id.iv_guide);
            TextView tv_guide_tittle = (TextView) convertView.findViewById(R.id.tv_guide_tittle);
            TextView tv_guide_content = (TextView) convertView.findViewById(R.id.tv_guide_content);
            tv_guide_content.setText(contents[position]);
            tv_guide_tittle.setText(titles[position]);
            iv_guide.setBackgroundResource(bgResIds[position]);

            container.addView(convertView);
            // The card is tagged with its background, so destroyItem can remove both from the
            // single object the pager keeps.
            convertView.setTag(bg);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The background must be fetched through the tag before the card is removed, since
            // only the card is handed back.
            container.removeView((View) ((View) object).getTag());
            container.removeView((View) object);
        }

    }

    private void bindListeners() {
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
        finishButton.setOnClickListener(new FinishClickListener(this));
    }

}
